/*
 * Pairs a token string with a cards string; the no-argument constructor leaves both null.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiFamilyDocHeader extends BaseVo {
    public String jwt;  //header.payload.sign
    public String cards;

    public JieyiFamilyDocHeader() {
    }

    public JieyiFamilyDocHeader(String jwt, String cards) {
        this.jwt = jwt;
        this.cards = cards;
    }
}
