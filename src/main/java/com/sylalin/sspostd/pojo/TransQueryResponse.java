package com.sylalin.sspostd.pojo;

import com.sylalin.sspostd.dao.PayFlow;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.dao.SaleFlow;

import java.util.ArrayList;

/**
 * A bill fetched by client/clientbill/returnquery, with its sale and pay lines.
 */
public class TransQueryResponse {
    public SaleBill saleBill;
    public ArrayList<SaleFlow> saleFlows = new ArrayList<>();
    public ArrayList<PayFlow> payFlows = new ArrayList<>();

    public TransQueryResponse() {
    }
}
