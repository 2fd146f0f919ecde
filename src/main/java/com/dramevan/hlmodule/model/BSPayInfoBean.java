/*
 * Serializable pair of prescription number and payment description, with no logic.
 */
package com.dramevan.hlmodule.model;

import java.io.Serializable;

/**
 * 支付参数
 */

public class BSPayInfoBean implements Serializable{

    public String prescriptionNo;//处方号
    public String subject;//支付描述
}
