/*
 * Full-width dialog that shows a visit card as a QR code, with the patient name and card number
 * beneath it. bindCard must run after the dialog is shown, since the views are looked up in
 * onCreate. The card number is encoded as UTF-8 into a square 300 dp per side. It is then drawn
 * pixel by pixel into an RGB_565 bitmap.
 */
package com.dallavan.hcn.jieyi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.util.DisplayUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码显示弹窗
 */

public class QRCodeDialog extends Dialog implements View.OnClickListener {

    public TextView backButton;
    public ImageView qrCodeImage;
    public TextView nameText;
    public TextView cardNoText;
    /**
     * Converted to pixels once per dialog using its context; both the encoded matrix and the pixel
     * array use these sizes.
     */
    public int qrWidth = DisplayUtil.dp2px(getContext(), 300);
    public int qrHeight = DisplayUtil.dp2px(getContext(), 300);

    public QRCodeDialog(@NonNull Context context) {
        super(context, R.style.dialog_fullscreen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qrcode);
        initViews();
    }

    public final void initViews() {
        qrCodeImage = (ImageView) this.findViewById(R.id.iv_qrcode);
        nameText = (TextView) this.findViewById(R.id.tv_name);
        cardNoText = (TextView) this.findViewById(R.id.tv_cardNo);
        backButton = (TextView) this.findViewById(R.id.tv_back);

        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only backButton is registered, so every click reaching here closes the dialog.
        this.dismiss();
    }

    /**
     * 绑定就诊卡
     *
     * @param card
     */
    public void bindCard(JieyiCard card) {
        qrCodeImage.setImageBitmap(createQrBitmap(card.cardNo));
        nameText.setText(card.patientName);
        cardNoText.setText(card.cardNo);
    }

    /**
     * 创建二维码
     *
     * @param scanContents
     * @return
     */
    public final Bitmap createQrBitmap(String scanContents) {
        QRCodeWriter writer = new QRCodeWriter();
        // Requests UTF-8 so non-ASCII card content is encoded in that charset.
        Map<EncodeHintType, Object> hint = new HashMap<EncodeHintType, Object>();
        hint.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix matrix = null;
        try {
            matrix = writer.encode(scanContents, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hint);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // One int per pixel in row-major order, index = width × y + x; e.g. with width 600 the
        // pixel at x 5, y 2 is index 1205.
        int[] pixels = new int[qrWidth * qrHeight];
        for (int y = 0; y < qrWidth; y++) {
            for (int x = 0; x < qrHeight; x++) {
                // Set modules become black and all others white.
                if (matrix.get(x, y)) {
                    pixels[qrWidth * y + x] = Color.BLACK;
                } else {
                    pixels[qrWidth * y + x] = Color.WHITE;
                }
            }
        }
        // RGB_565 carries no alpha, which suits an image that is entirely opaque black and white.
        return Bitmap.createBitmap(pixels, qrWidth, qrHeight, Bitmap.Config.RGB_565);
    }
}
