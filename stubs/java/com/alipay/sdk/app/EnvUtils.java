// Stand-in for Alipay SDK: which Alipay environment (live or sandbox) payments go to.
package com.alipay.sdk.app;

public final class EnvUtils {
    public enum EnvEnum {
        ONLINE,
        SANDBOX
    }

    private static EnvEnum env = EnvEnum.ONLINE;

    private EnvUtils() {
    }

    public static void setEnv(EnvEnum value) {
        env = value;
    }
}
