/*
 * Opens the sale schema through DbSaleOpenHelper, writes one PayFlow with SQLiteWrapper.writeModel
 * and reads it back with readModel. The check is that the row lands in t_rm_payflow under its
 * billNo.
 */
package com.sylalin.sspostd.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sylalin.sspostd.dao.PayFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaleDatabaseTest {

    @Test
    public void payFlowIsStoredAndReadBackThroughTheSaleSchema() throws Exception {
        // The helper opens schema version 4 in its own file, "sale_test.db".
        SQLiteDatabase db = new DbSaleOpenHelper(RuntimeEnvironment.getApplication(), "sale_test.db", 4)
                .getWritableDatabase();
        PayFlow flow = new PayFlow();
        flow.billNo = "B0001";
        flow.paymentCode = "ZFB";
        flow.payAmt = 12.5;
        flow.rowNo = 1;
        // The query below shows that writeModel puts a PayFlow row in t_rm_payflow, with columns
        // named after the fields billNo and payAmt.
        SQLiteWrapper.writeModel(db, flow);

        try (Cursor cursor = db.rawQuery("select * from t_rm_payflow where billNo = ?", new String[]{"B0001"})) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            PayFlow read = SQLiteWrapper.readModel(cursor, PayFlow.class);
            assertEquals("ZFB", read.paymentCode);
            assertEquals(1, read.rowNo);
            // payAmt is read straight from the cursor rather than from the model, which checks
            // that the column itself holds 12.5.
            assertEquals(12.5, cursor.getDouble(cursor.getColumnIndex("payAmt")), 0.0001);
        }
    }
}
