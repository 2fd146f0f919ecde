package com.dallavan.hcn.jieyi.model.my;

import java.util.List;

/**
 * The feedback question type dictionary: {"items":[{"key":..,"text":..}, ...]}.
 */
public class QuestionTypeVo {

    public List<QuestionTypeItemsVo> items;
}
