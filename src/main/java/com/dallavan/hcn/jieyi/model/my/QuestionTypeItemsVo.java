package com.dallavan.hcn.jieyi.model.my;

import java.io.Serializable;

/**
 * A feedback question type of the dictionary: its key and text. Returned to the caller as the
 * "vo" extra, so it is Serializable.
 */
public class QuestionTypeItemsVo implements Serializable {

    public static final long serialVersionUID = 1L;

    public String key;
    public String text;
}
