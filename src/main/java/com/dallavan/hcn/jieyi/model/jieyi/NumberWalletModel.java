package com.dallavan.hcn.jieyi.model.jieyi;

import java.util.List;

/**
 * Answer of echina/subWalletSignContracts: with code 0, signInfos lists the wallets the user has
 * signed for payment.
 */
public class NumberWalletModel {

    public int code;
    public List<SignInfosDTO> signInfos;

    public int getCode() {
        return code;
    }

    public List<SignInfosDTO> getSignInfos() {
        return signInfos;
    }

    /**
     * One signed wallet: the operator (bank) with its logo and the wallet id. checked is the
     * payment screen's own selection, not sent by the server.
     */
    public static class SignInfosDTO {

        public String icon;
        public String operatorId;
        public String operatorName;
        public String walletId;
        public boolean checked;

        public String getIcon() {
            return icon;
        }

        public String getOperatorId() {
            return operatorId;
        }

        public String getOperatorName() {
            return operatorName;
        }

        public String getWalletId() {
            return walletId;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
