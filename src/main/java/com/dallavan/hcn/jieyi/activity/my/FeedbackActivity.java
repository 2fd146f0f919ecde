/*
 * Collects a feedback text of up to 200 characters and up to three photos, then submits them in
 * the background. Photos come from the camera or the gallery through a chooser dialog.
 * onActivityResult decodes each photo into the first hidden slot, shows it, and saves it as a JPEG
 * named after the slot tag. attachmentCount, selectedUris and fileMap describe the filled slots
 * and change together when a photo is added, when one is closed, or when a submission succeeds.
 * SubmitTask first uploads every saved file, then posts the text with the returned IDs, and
 * onPostExecute resets the form on success.
 */
package com.dallavan.hcn.jieyi.activity.my;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.BaseApplication;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiFeedback;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiImageUpload;
import com.dallavan.hcn.jieyi.util.BitmapUtil;
import com.dallavan.hcn.jieyi.util.FileUtil;
import com.dallavan.hcn.jieyi.util.FilterEmoji;
import com.dallavan.hcn.jieyi.util.PermissionUtil;
import com.dallavan.hcn.jieyi.view.CommonDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zzj.library.PermissionRequest;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    public EditText feedbackEdit;

    public TextView inputCountText;

    public TextView picCountText;

    public RelativeLayout attachment0Layout;
    public RelativeLayout attachment1Layout;
    public RelativeLayout attachment2Layout;
    public RelativeLayout addAttachmentLayout;


    public LinearLayout dividerLayout;

    public ImageView attachment0Pic;
    public ImageView attachment1Pic;
    public ImageView attachment2Pic;

    public ImageView addAttachmentIcon;
    public ImageView attachment0Shut;
    public ImageView attachment1Shut;
    public ImageView attachment2Shut;

    public TextView submitButton;
    public SubmitTask submitTask;


    public InputMethodManager inputMethodManager;
    public String pageCode;
    /**
     * Number of filled slots, from 0 to 3. It goes up in onActivityResult, down on each close
     * icon, and back to 0 after a successful submit.
     */
    public int attachmentCount;
    public List<Integer> attachmentIndexes;
    /**
     * Keyed by the picture view's slot tag "0", "1" or "2", holding the JPEG saved for that slot.
     * A new photo in the same slot replaces the entry.
     */
    public Map<String, File> fileMap;
    /**
     * Uris currently shown, used to reject picking the same image twice. Each close icon's tag
     * holds the Uri of its slot so the right one can be removed.
     */
    public List<Uri> selectedUris;
    /**
     * Absolute path of the file last made by createImageFile. After a capture, onActivityResult
     * checks that this file exists.
     */
    public String photoPath;
    public Uri captureUri;
    public View photoDialogView;
    /**
     * One full-screen dialog serves both the photo chooser and the success message. Each show call
     * swaps in its own content view.
     */
    public Dialog dialog;
    public String defaultText = "";
    public int defaultSize = 10;

    /**
     * These static accessors let the anonymous listeners reach the activity's fields and methods
     * by passing the activity in explicitly.
     */
    public static Dialog getDialog(FeedbackActivity feedbackActivity) {
        return feedbackActivity.dialog;
    }

    public static boolean isExternalStorageReady(FeedbackActivity feedbackActivity) {
        return feedbackActivity.isExternalStorageMounted();
    }

    public static RelativeLayout getAttachment2Layout(FeedbackActivity feedbackActivity) {
        return feedbackActivity.attachment2Layout;
    }

    public static RelativeLayout getAddAttachmentLayout(FeedbackActivity feedbackActivity) {
        return feedbackActivity.addAttachmentLayout;
    }

    public static InputMethodManager getInputMethodManager(FeedbackActivity feedbackActivity) {
        return feedbackActivity.inputMethodManager;
    }

    public static void showSuccessDialogFrom(FeedbackActivity feedbackActivity) {
        feedbackActivity.showSuccessDialog();
    }

    public static int getRequestPick(FeedbackActivity feedbackActivity) {
        return feedbackActivity.requestPick;
    }

    public static ImageView getAttachment0Pic(FeedbackActivity feedbackActivity) {
        return feedbackActivity.attachment0Pic;
    }

    public static RelativeLayout getAttachment0Layout(FeedbackActivity feedbackActivity) {
        return feedbackActivity.attachment0Layout;
    }

    public static ImageView getAttachment1Pic(FeedbackActivity feedbackActivity) {
        return feedbackActivity.attachment1Pic;
    }

    public static RelativeLayout getAttachment1Layout(FeedbackActivity feedbackActivity) {
        return feedbackActivity.attachment1Layout;
    }

    public static ImageView getAttachment2Pic(FeedbackActivity feedbackActivity) {
        return feedbackActivity.attachment2Pic;
    }

    public static int setAttachmentCount(FeedbackActivity feedbackActivity, int attachmentCount) {
        feedbackActivity.attachmentCount = attachmentCount;
        return attachmentCount;
    }

    public static void recycleImageFrom(FeedbackActivity feedbackActivity, ImageView img) {
        feedbackActivity.recycleImage(img);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // On each finger-down, the keyboard is hidden if focus is in an EditText and the touch
        // lands outside it. The event is still passed to super, so normal handling continues.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isTouchOutsideEditText(view, motionEvent))
                inputMethodManager.hideSoftInputFromWindow(
                        feedbackEdit.getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * 判断是否触摸到edittext
     */
    public final boolean isTouchOutsideEditText(View view, MotionEvent motionEvent) {
        // With no focused view, or focus on something other than an EditText, this returns false
        // and the keyboard stays.
        if (view != null && (view instanceof EditText)) {
            int[] arrayOfInt = new int[2];
            arrayOfInt[0] = 0;
            arrayOfInt[1] = 0;
            view.getLocationInWindow(arrayOfInt);
            // Example: an EditText at window position (20,100) and size 300x80 gives left 20,
            // right 320, top 100, bottom 180. A touch at (10,150) is outside, so the method
            // returns true. The comparisons are strict, so a touch exactly on an edge also counts
            // as outside.
            int left = arrayOfInt[0], top = arrayOfInt[1], bottom = top
                    + view.getHeight(), right = left + view.getWidth();
            return !(motionEvent.getX() > left && motionEvent.getX() < right
                    && motionEvent.getY() > top && motionEvent.getY() < bottom);
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findView();
    }

    /**
     * Must run after setContentView because it looks up views. It also creates the collections
     * that onClick and onActivityResult rely on.
     */
    public void findView() {
        findActionBar();
        actionBar.setTitle("意见反馈");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(feedbackEdit.getWindowToken(), 0);
                closeActivity();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        // The right-hand action bar text opens MyFeedbacksActivity to list earlier feedback.
        actionBar.setRefreshTextView("我的反馈", new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent(FeedbackActivity.this, MyFeedbacksActivity.class);
                startActivity(intent);
            }

            @Override
            public int getDrawable() {
                return 0;
            }
        });
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        feedbackEdit = (EditText) findViewById(R.id.et_feedback);
        //对emoji表情禁止
        feedbackEdit.addTextChangedListener(new FilterEmoji(feedbackEdit,this));
        inputMethodManager.showSoftInput(feedbackEdit, 0);
        feedbackEdit.requestFocus();
        inputCountText = (TextView) findViewById(R.id.tv_room_to_input);
        picCountText = (TextView) findViewById(R.id.tv_room_to_pic);

        // The LengthFilter caps input at 200 characters, so onTextChanged never sees a longer text
        // and its two branches cover every case.
        feedbackEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        inputCountText.setText("0/200");
        picCountText.setText(attachmentCount + "/3");
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Example: at 57 characters the counter reads "57/200". Typing the 200th character
                // sets "200/200" and shows the over-limit toast.
                int code = charSequence.length();
                if (code < 200) {
                    inputCountText.setText(charSequence.length() + "/200");
                }
                if (code == 200) {
                    inputCountText.setText(200 + "/200");
                    showToast("超过输入限制长度！");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The tags "0", "1" and "2" name the three slots. saveBitmap uses the tag both as the file
        // name and as the fileMap key, and the close handlers remove by it.
        attachment0Pic = findViewById(R.id.iv_attachment0_pic);
        attachment0Pic.setTag("0");
        attachment0Pic.setOnClickListener(this);
        attachment1Pic = findViewById(R.id.iv_attachment1_pic);
        attachment1Pic.setTag("1");
        attachment1Pic.setOnClickListener(this);
        attachment2Pic = findViewById(R.id.iv_attachment2_pic);
        attachment2Pic.setTag("2");
        attachment2Pic.setOnClickListener(this);
        addAttachmentIcon = findViewById(R.id.iv_add_attachment);
        addAttachmentIcon.setOnClickListener(this);
        attachment0Shut = findViewById(R.id.iv_attachment0_shut);
        attachment0Shut.setOnClickListener(this);
        attachment1Shut = findViewById(R.id.iv_attachment1_shut);
        attachment1Shut.setOnClickListener(this);
        attachment2Shut = findViewById(R.id.iv_attachment2_shut);
        attachment2Shut.setOnClickListener(this);


        // A slot layout being GONE marks it as free; onActivityResult fills the first free one it
        // finds.
        attachment0Layout = findViewById(R.id.rl_attachment0);
        attachment0Layout.setOnClickListener(this);
        attachment1Layout = findViewById(R.id.rl_attachment1);
        attachment1Layout.setOnClickListener(this);
        attachment2Layout = findViewById(R.id.rl_attachment2);
        attachment2Layout.setOnClickListener(this);
        addAttachmentLayout = findViewById(R.id.rl_add_attchment);
        addAttachmentLayout.setOnClickListener(this);

        dividerLayout = findViewById(R.id.ll_divider);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);

        fileMap = new HashMap<>();
        attachmentIndexes = new ArrayList<>();
        selectedUris = new ArrayList<>();

        pageCode = "01";

        // Built once here and reused by showPhotoDialog and showSuccessDialog.
        dialog = new Dialog(this, R.style.dialog_fullscreen);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the running submission to AsyncTaskUtil.cancelTask when the activity is destroyed.
        // submitTask stays null until the first submit.
        AsyncTaskUtil.cancelTask(submitTask);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //提交反馈
            case R.id.tv_submit:
                submitFeedback();
                break;
            //添加附件
            case R.id.iv_add_attachment:
                // If every permission in cameraPermissions is already held, the chooser opens at
                // once. Otherwise a CommonDialog explains the need first, and its single button
                // opens the chooser. The actual request is made only when the camera button in the
                // chooser is tapped.
                boolean cameraPermission = PermissionUtil.hasPermissions(this, cameraPermissions);
                if (cameraPermission) {
                    showPhotoDialog();

                } else {
                    CommonDialog dialog = new CommonDialog(context);
                    dialog.setTitleText("闵行捷医申请权限提醒")
                            .setMessage("将会用到您的读写存储卡文件和拍照权限用于意见反馈功能").setHideNegative(true).setPositiveText("知道了").setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick() {
                            dialog.dismiss();
                            showPhotoDialog();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    }).show();

                }
                break;

            //删除附件
            case R.id.iv_attachment0_shut:
                // Closing a slot does several things: it hides the slot, re-shows the add tile
                // since there is room again, clears the picture, drops its fileMap entry by tag,
                // lowers the count, and removes its Uri so the same image can be picked again. The
                // JPEG stays on disk but leaves fileMap, so it is not submitted.
                attachment0Layout.setVisibility(View.GONE);
                addAttachmentLayout.setVisibility(View.VISIBLE);
                attachment0Pic.setImageBitmap(null);
                fileMap.remove(String.valueOf(attachment0Pic.getTag()));
                // Example: with two photos, closing one makes the count 1 and the label "1/3".
                picCountText.setText((--attachmentCount) + "/" + 3);
                selectedUris.remove(attachment0Shut.getTag());
                break;
            case R.id.iv_attachment1_shut:
                attachment1Layout.setVisibility(View.GONE);
                addAttachmentLayout.setVisibility(View.VISIBLE);
                attachment1Pic.setImageBitmap(null);
                fileMap.remove(String.valueOf(attachment1Pic.getTag()));
                picCountText.setText((--attachmentCount) + "/" + 3);
                selectedUris.remove(attachment1Shut.getTag());
                break;
            case R.id.iv_attachment2_shut:
                attachment2Layout.setVisibility(View.GONE);
                addAttachmentLayout.setVisibility(View.VISIBLE);
                attachment2Pic.setImageBitmap(null);
                fileMap.remove(String.valueOf(attachment2Pic.getTag()));
                picCountText.setText((--attachmentCount) + "/" + 3);
                selectedUris.remove(attachment2Shut.getTag());
                break;
            default:
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A capture writes into captureUri through EXTRA_OUTPUT and may return no Intent, so a
        // null data is tolerated only for capture.
        if (data == null && requestCode != requestCapture) {
            return;
        }
        Uri selectedUri = null;
        if (requestCode == requestCapture) {
            // A missing file at photoPath means the capture did not finish, for example when the
            // camera was cancelled, so nothing is added.
            File tmpFile = new File(photoPath);
            if (!tmpFile.exists()) {
                return;
            }
            selectedUri = captureUri;

        } else if (requestCode == requestPick) {
            selectedUri = data.getData();

        }
        if (selectedUri == null) {
            return;
        }
        // Picking the same gallery image twice gives an equal Uri and shows a toast. Camera
        // captures differ because each file name comes from the current time.
        if (selectedUris.contains(selectedUri)) {
            Toast.makeText(this, "请不要选择两张一样的图片", Toast.LENGTH_SHORT).show();
            return;
        }
        // The Uri is recorded before the file is opened, so the catch must remove it again or the
        // image could never be chosen later.
        selectedUris.add(selectedUri);
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = getContentResolver().openAssetFileDescriptor(selectedUri, "r");
        } catch (FileNotFoundException e) {
            selectedUris.remove(selectedUri);
            return;
        }

        ImageView imageView = new ImageView(this);
        // Slots are checked in order 0, 1, 2. For example, if slot 0 was closed while 1 and 2 are
        // filled, the new photo goes into slot 0. The close icon's tag receives the Uri.
        if (attachment0Layout.getVisibility() == View.GONE) {
            attachment0Layout.setVisibility(View.VISIBLE);
            attachment0Shut.setTag(selectedUri);
            imageView = attachment0Pic;
        } else if (attachment1Layout.getVisibility() == View.GONE) {
            attachment1Layout.setVisibility(View.VISIBLE);
            attachment1Shut.setTag(selectedUri);
            imageView = attachment1Pic;
        } else if (attachment2Layout.getVisibility() == View.GONE) {
            attachment2Layout.setVisibility(View.VISIBLE);
            attachment2Shut.setTag(selectedUri);
            imageView = attachment2Pic;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the image size into options. The second decode reuses the
        // same options without a sample size, so the bitmap is decoded at full resolution.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
        // The photo is saved under the slot tag; slot "1", for example, becomes
        // BitmapUtil.IMAGE_PATH + "1.jpg".
        saveBitmap(bitmap, String.valueOf(imageView.getTag()));
        picCountText.setText((++attachmentCount) + "/" + 3);
        // The count is read back from the label. Example: going from 2 to 3 writes "3/3", whose
        // part before "/" is "3", so the add tile hides until a slot is closed.
        if ("3".equals(picCountText.getText().toString().split("/")[0])) {
            addAttachmentLayout.setVisibility(View.GONE);
        } else {
            addAttachmentLayout.setVisibility(View.VISIBLE);
        }
        try {
            assetFileDescriptor.close();
        } catch (IOException e) {
        }
    }

    /**
     * Request codes passed to startActivityForResult and compared in onActivityResult to tell a
     * capture from a gallery pick.
     */
    public int requestCapture = 0;
    public int requestPick = 1;

    /**
     * Checked before the chooser opens and requested with code 12 when the camera button is
     * tapped.
     */
    public String[] cameraPermissions = {Manifest.permission.CAMERA, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    public final boolean isExternalStorageMounted() {
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    /**
     * Creates an Images folder under the external storage root if needed. The file is named by the
     * current millisecond count plus ".jpeg", and its path is stored in photoPath as a side effect
     * for onActivityResult.
     */
    public File createImageFile() {
        File file = new File(Environment.getExternalStorageDirectory() + "/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        long time = System.currentTimeMillis();
        File imageFile = new File(file, time + ".jpeg");
        photoPath = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * Reached through FeedbackActivity$$PermissionProxy when request 12 is denied.
     */
    public void onCameraPermissionDenied() {
        showPermissionRequest("意见反馈访问手机");
    }

    /**
     * Reached through the permission proxy when request 12 is granted. It stops with a toast if
     * external storage is not mounted.
     */
    public void openCamera() {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, "SD卡不可用!", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.dismiss();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = createImageFile();
        // The file Uri is passed as EXTRA_OUTPUT so the camera writes the full image into the file
        // that createImageFile just made.
        this.captureUri = Uri.fromFile(imageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        startActivityForResult(intent, requestCapture);
    }

    /**
     * Inflates a new chooser view on each call and installs it as the shared dialog's content.
     */
    public void showPhotoDialog() {
        photoDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_photo, null);

        photoDialogView.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 12 must match the code handled in
                // FeedbackActivity$$PermissionProxy, which calls openCamera or
                // onCameraPermissionDenied.
                PermissionRequest.requestPermissions(FeedbackActivity.this, 12, cameraPermissions);
            }
        });

        photoDialogView.findViewById(R.id.btn_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.getDialog(FeedbackActivity.this).dismiss();
                if (!isExternalStorageReady(FeedbackActivity.this)) {
                    Toast.makeText(FeedbackActivity.this, "SD卡不可用!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent;
                // From KITKAT on, the media store picker is used; older versions use
                // ACTION_GET_CONTENT. Both return the chosen image's Uri in the result data
                // handled under requestPick.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                } else {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                }
                FeedbackActivity.this.startActivityForResult(intent, FeedbackActivity.getRequestPick(FeedbackActivity.this));
            }
        });
        photoDialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.getDialog(FeedbackActivity.this).dismiss();
            }
        });

        // The dialog content is as wide as the screen and as tall as its content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(BaseApplication.getWidthPixels(), LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(photoDialogView, layoutParams);
        dialog.show();
    }

    /**
     * 显示提交成功弹框
     */
    public final void showSuccessDialog() {
        // Replaces the shared dialog's content. Its button hides the keyboard, dismisses the
        // dialog and closes the activity.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_feedback_success, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(BaseApplication.getWidthPixels(), LinearLayout.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.btn_see).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(
                        feedbackEdit.getWindowToken(), 0);
                dialog.dismiss();
                closeActivity();
            }
        });
        dialog.setContentView(view, layoutParams);
        dialog.show();
    }

    public final void submitFeedback() {
        // An empty text blocks submission even when photos are attached.
        if (StringUtil.isEmpty(feedbackEdit.getText().toString())) {
            feedbackEdit.requestFocus();
            Toast.makeText(context, " 反馈信息为空，请输入", Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> archivePaths = new ArrayList<>();
        // Takes each file of fileMap and keeps its path if the file exists. fileMap keeps its
        // entries until a submission succeeds. Path order follows HashMap iteration, not slot order.
        for (File pic : fileMap.values()) {
            //从fileMap中逐个取出File对象，并获取图片本地地址
            if (pic != null && pic.exists()) {
                archivePaths.add(pic.getAbsolutePath());
            }
        }
        // A new task is made for each submit and receives only the paths of files that exist now.
        submitTask = new SubmitTask(archivePaths);
        submitTask.execute();
    }

    class SubmitTask extends AsyncTask<String, Object, ResultModel<JieyiFeedback>> {
        public List<String> archivePaths = new ArrayList<>();

        public SubmitTask(List<String> archivePaths) {
            // The paths are copied into the task's own list, so later changes to the caller's list
            // do not change what is uploaded.
            if (archivePaths != null && archivePaths.size() > 0) {
                this.archivePaths.addAll(archivePaths);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public ResultModel<JieyiFeedback> doInBackground(String... params) {
            //有反馈图片则上传
            if (archivePaths != null && archivePaths.size() > 0) {
                //新建一个list，存储反馈图片ID
                List<String> archivesList = new ArrayList<>();
                //从archivePaths中按次序取出File图片本地存储路径
                for (String archivePath : archivePaths) {
                    //根据本地存储路径，获得图片文件的字符串内容
                    String archiveContent = FileUtil.getFileContent(archivePath);
                    //使用HashMap把图片content与filetype等数据关联起来,用于图片上传
                    HashMap<String, Object> photoMap = new HashMap<>();
                    // Every photo goes out with the same fixed type and name; only fileContent,
                    // from FileUtil.getFileContent, differs.
                    photoMap.put("fileType", "application/x-jpg");
                    photoMap.put("fileName", "archive.jpg");
                    photoMap.put("fileContent", archiveContent);
                    //上传反馈图片
                    ResultModel<JieyiImageUpload> imageResult = HttpApiJieyi.postMapList(context, JieyiImageUpload.class, "app/archive", photoMap);
                    //如果图片上传成功，则拿到返回图片ID并存入arrayList中
                    if (imageResult != null && imageResult.statue == 1 && imageResult.data != null) {
                        // Only an upload with status 1 and data adds an ID, so any failed upload
                        // leaves archivesList shorter than archivePaths.
                        archivesList.add(imageResult.data.archiveID);
                    }

                }
                //如果有反馈图片,并且全部成功上传到服务器
                if (archivePaths != null && archivePaths.size() > 0 && archivesList.size() == archivePaths.size()) {
                    //将反馈文字和反馈附带的图片ID存入maps中
                    HashMap<String, Object> maps = new HashMap<>();
                    // Example: three paths but only two IDs fails the size check above, so null is
                    // returned, the text is never posted, and onPostExecute shows the generic
                    // failure toast. AppApplication.currentUser must be set here.
                    maps.put("username", AppApplication.currentUser.loginName);
                    maps.put("body", feedbackEdit.getText().toString());
                    maps.put("archives", archivesList);
                    //将附带反馈图片的所有数据,作为参数传递给API
                    return HttpApiJieyi.postMapList(context, JieyiFeedback.class, "app/feedback", maps);

                } else {
                    //收集有反馈图片的数据不完整，不上传该信息
                    return null;
                }

            } else {
                //没有反馈图片只上传文字,将反馈的文字作为参数传递给API
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("username", AppApplication.currentUser.loginName);
                // In the text-only body each newline becomes a backslash followed by n, so "a",
                // newline, "b" is sent as a, backslash, n, b.
                maps.put("body", feedbackEdit.getText().toString().replaceAll("\n", "\\\\n"));
                return HttpApiJieyi.postMapList(context, JieyiFeedback.class, "app/feedback", maps);
            }

        }

        @Override
        public void onPostExecute(ResultModel<JieyiFeedback> result) {
            // Always closes the progress dialog opened in onPreExecute before any outcome is
            // shown.
            dismissProgressDialog();

            // Set once some message has been shown; if it stays false, the generic retry toast
            // appears.
            boolean flag = false;

            if (result != null) {
                // Outcomes: status 1 with data resets the form and shows the success dialog.
                // Status 1 without data, or a null result, gives the generic toast. Any other
                // status shows the server message when it is non-empty, otherwise the generic
                // toast.
                if (result.statue == 1) {
                    if (result.data != null) {
                        flag = true;
                        feedbackEdit.setText("");
                        inputCountText.setText("0/200");
                        attachmentCount = 0;
                        // Clearing fileMap and selectedUris lets the next submission start empty.
                        // Saved files stay on disk and are overwritten by slot name later.
                        fileMap.clear();
                        selectedUris.clear();
                        picCountText.setText(0 + "/" + 3);
                        // recycleImage checks the picture view's own visibility, not its layout's,
                        // so each image is detached before its layout is hidden.
                        recycleImage(attachment0Pic);
                        attachment0Layout.setVisibility(View.GONE);
                        recycleImage(attachment1Pic);
                        attachment1Layout.setVisibility(View.GONE);
                        recycleImage(attachment2Pic);
                        attachment2Layout.setVisibility(View.GONE);
                        addAttachmentLayout.setVisibility(View.VISIBLE);
                        inputMethodManager.hideSoftInputFromWindow(
                                feedbackEdit.getWindowToken(), 0);
                        //显示提交成功弹框
                        showSuccessDialog();
                    }
                } else {
                    if (!TextUtils.isEmpty(result.message)) {
                        flag = true;
                        showToast(result.message);
                    }
                }
            }

            if (!flag) {
                showToast("提交失败，请重试！");
            }
        }
    }

    public final void recycleImage(ImageView img) {
        // The image is detached only when the view is not GONE and shows a BitmapDrawable whose
        // bitmap is not yet recycled. The bitmap is not recycled here.
        if (img != null && img.getVisibility() != View.GONE) {
            BitmapDrawable bitmapDrawable = null;
            Drawable drawable = img.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                bitmapDrawable = (BitmapDrawable) drawable;
            }
            if (bitmapDrawable != null) {
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    img.setImageBitmap(null);
                }
            }
        }

    }

    /**
     * 保存反馈图片
     */
    public final void saveBitmap(Bitmap bm, String cc) {
        // A null bitmap, such as from a failed decode, saves nothing and leaves fileMap unchanged.
        if (bm == null) {
            return;
        }
        // mkdir creates only the last folder level of BitmapUtil.IMAGE_PATH.
        File folderFile = new File(BitmapUtil.IMAGE_PATH);
        if (!folderFile.exists()) {
            folderFile.mkdir();
        }
        File file = new File(BitmapUtil.IMAGE_PATH + cc + ".jpg");
        // The old file for this slot is deleted, so reusing a slot replaces its earlier photo.
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Written as JPEG at quality 90.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The entry is stored even if writing threw. submitFeedback keeps only files that exist.
        fileMap.put(cc, file);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to PermissionRequest with this activity as the target before the base
        // class sees it.
        PermissionRequest.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
