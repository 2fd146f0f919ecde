/*
 * Reads the string codes on a JieyiCard: status "0" means valid, isShanghaiCard "1" flags a
 * Shanghai card, and cardType codes pick medical or social cards and display names. Comparisons
 * use TextUtils.equals, so a null field simply fails to match; only getCardTypeName checks for a
 * null card.
 */
package com.dallavan.hcn.jieyi.util;

import android.text.TextUtils;

import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;

public class CardUtil {
    /**
     * 判断当前卡有效 代码：0 正常; 其他情况 不正常
     */
    public static boolean isStatusValid(JieyiCard card) {
        return !TextUtils.isEmpty(card.status) && TextUtils.equals("0", card.status);
    }

    /**
     * 是否上海卡 标志：1 上海
     */
    public static boolean isShanghaiCard(JieyiCard card) {
        return !TextUtils.isEmpty(card.isShanghaiCard) && TextUtils.equals("1", card.isShanghaiCard);
    }

    /**
     * 是否社保卡、医保卡或闵行区统一电子自费卡 卡类型：2-医保卡;3-社保卡;95-闵行区统一电子自费卡
     */
    public static boolean isMedicalCard(JieyiCard card) {
        // 95 闵行电子自费卡
        return TextUtils.equals("2", card.cardType) || TextUtils.equals("3", card.cardType) || TextUtils.equals("95", card.cardType);
    }

    /**
     * 是否社保或医保卡
     */
    public static boolean isMedicalOrSocialCard(JieyiCard card) {
        // Narrower than isMedicalCard: code 95 is left out here.
        return TextUtils.equals("2", card.cardType) || TextUtils.equals("3", card.cardType);
    }

    /**
     * 获取卡类型名称
     */
    public static String getCardTypeName(JieyiCard card) {
        String cardTypeName = "";
        // A null card or an empty type gives "".
        if (card == null || TextUtils.isEmpty(card.cardType)) {
            return cardTypeName;
        }
        if (TextUtils.equals("2", card.cardType)) {
            cardTypeName = "医保卡";
        } else if (TextUtils.equals("3", card.cardType)) {
            cardTypeName = "社保卡";
        } else if (TextUtils.equals("7", card.cardType)) {
            cardTypeName = "闵行电子卡";
        } else if (TextUtils.equals("20", card.cardType)) {
            cardTypeName = "闵行捷医电子就诊卡";
        } else if (TextUtils.equals("95", card.cardType)) {
            cardTypeName = "闵行区统一电子自费卡";
        } else if (TextUtils.equals("1", card.isShanghaiCard)) {// 上海市统一自费卡
            cardTypeName = "上海市统一自费卡";
        } else if (TextUtils.equals("1", card.cardType)) {
            cardTypeName = "就诊卡";
        } else if (TextUtils.equals("4", card.cardType)) {
            cardTypeName = "健康卡";

        }
        // Any code not listed returns "".
        return cardTypeName;
    }
}
