#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the AARs Maven resolved onto the class paths and
# runs Debian's aapt to make R.java (app, its own helper packages and the AARs' packages) and the
# resource APK that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
aars="$t/aars"
mkdir -p "$aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

# One folder an AAR, named by group and file (two AARs share the name runtime-1.1.1.aar).
unpack() {  # $1 aar path, $2 classes dir
  local aar=$1 dest=$2 rel name dir
  rel=${aar#*/repository/}
  name=$(echo "$rel" | sed 's|/[^/]*/[^/]*$||; s|/|.|g')
  dir="$aars/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    touch "$dir/.done"
  fi
  if [ ! -f "$dest/.aar-$name" ]; then
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$dest" -x 'META-INF/*'; done
    touch "$dest/.aar-$name"
  fi
  echo "$dir"
}

res_dirs=(); pkgs=()
compile_aars=$(tr ':' '\n' < "$t/aar-compile.txt" | grep -v '^$' || true)
for aar in $compile_aars; do
  dir=$(unpack "$aar" "$t/classes")
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    res_dirs+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $(tr ':' '\n' < "$t/aar-test.txt" | grep -v '^$' || true); do
  echo "$compile_aars" | grep -qxF "$aar" || unpack "$aar" "$t/test-classes" > /dev/null
done

own="com.app.tanklib:com.dramevan.hlmodule:com.iflytek.core_lib:com.ralvomex.ylibs:com.netease.nim.avchatkit"
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_dirs[@]}" "${assets[@]}" \
  --extra-packages "$own${extra:+:$extra}" \
  -J "$t/generated-sources/r" -F "$t/app.apk"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/app.apk
android_custom_package=com.dallavan.hcn.jieyi
PROPS
