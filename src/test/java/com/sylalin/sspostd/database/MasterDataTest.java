/*
 * Before each test, DbBase and DbLog are opened on the Robolectric application. The first test
 * stores categories, brands, items and the client record, then checks the id and code lookups
 * against them. The second test stores a promotion plan with its detail and send rows and joins
 * the three tables. It also stores time cards for one member and counts them down.
 */
package com.sylalin.sspostd.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylalin.sspostd.dao.CardItem;
import com.sylalin.sspostd.dao.ClientInfo;
import com.sylalin.sspostd.dao.ItemCategory;
import com.sylalin.sspostd.dao.ItemInfo;
import com.sylalin.sspostd.dao.PubPlanDetail;
import com.sylalin.sspostd.dao.PubPlanMaster;
import com.sylalin.sspostd.dao.PubPlanSendExt;
import com.sylalin.sspostd.pojo.Brand;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Pages of master data as the server sends them, parsed with Gson as VMDownload does, stored and
 * read back through DbBase.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterDataTest {
    /**
     * The assertions rely on keys such as "Code" and "ClientCode" landing in the fields code and
     * clientCode, so the dao classes carry that name mapping themselves.
     */
    private final Gson gson = new Gson();

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // Both stores are initialised before every test, and the DbBase calls below need this
        // first.
        DbBase.init(app);
        DbLog.init(app);
    }

    @Test
    public void categoriesBrandsItemsAndClientInfoAreStoredAndReadBack() throws Exception {
        ArrayList<ItemCategory> categories = gson.fromJson(
                "[{\"Id\":1,\"Code\":\"01\",\"Name\":\"Food\",\"ParentId\":0,\"SortNo\":2},"
                        + "{\"Id\":2,\"Code\":\"0101\",\"Name\":\"Fruit\",\"ParentId\":1,\"SortNo\":1},"
                        + "{\"Id\":3,\"Code\":\"02\",\"Name\":\"Drink\",\"ParentId\":0,\"SortNo\":1}]",
                new TypeToken<ArrayList<ItemCategory>>() { }.getType());
        DbBase.insertItemCategories(categories);
        // Only Food and Drink have ParentId 0, so 2 of the 3 rows come back. The expected first
        // code "02" is Drink, whose SortNo 1 is below Food's 2.
        ArrayList<ItemCategory> top = DbBase.getValidItemCategories();
        assertEquals(2, top.size());
        assertEquals("02", top.get(0).code);
        // Lookups by Id also reach a child category, so id 2 gives its nested code "0101" and name
        // "Fruit".
        assertEquals("0101", DbBase.getCategoryCode(2));
        assertEquals("Fruit", DbBase.getCategoryName(2));

        ArrayList<Brand> brands = gson.fromJson("[{\"Id\":7,\"Code\":\"B07\",\"Name\":\"Acme\"},"
                        + "{\"Id\":8,\"Code\":\"B08\",\"Name\":\"Kellogg's\"}]",
                new TypeToken<ArrayList<Brand>>() { }.getType());
        DbBase.insertBrands(brands);
        assertEquals("Acme", DbBase.getBrandName(7));
        // The apostrophe in this name checks that a quote survives the round trip through SQLite.
        assertEquals("Kellogg's", DbBase.getBrandName(8));
        // The item is built by hand with only ID, itemCode and brandId set. This shows that
        // brandCode is not taken from the item itself.
        ItemInfo item = new ItemInfo();
        item.ID = 11;
        item.itemCode = "A1";
        item.brandId = 7;
        ArrayList<ItemInfo> items = new ArrayList<>();
        items.add(item);
        DbBase.insertItemInfos(items);
        // brandCode is filled in from the brand rows through brandId 7, which gives "B07".
        assertEquals("B07", DbBase.getItemInfo("A1").brandCode);

        // Only three fields are present in the JSON. Reading back checks that they survive
        // setClientInfo.
        ClientInfo client = gson.fromJson("{\"ClientCode\":\"03\",\"PosId\":9,\"BillMaxNo\":4}", ClientInfo.class);
        DbBase.setClientInfo(client);
        ClientInfo read = DbBase.getClientInfo();
        assertEquals("03", read.clientCode);
        assertEquals(9, read.posId);
        assertEquals(4, read.billMaxNo);
    }

    @Test
    public void downloadedPlansAreStoredWithTheirRowsAndTimeCardsCountDown() throws Exception {
        // The plan has no time_begin or time_end. Its rows sit in the nested arrays plan_detail
        // and plan_sendex, which are stored separately below.
        JSONObject plan = new JSONObject("{\"plan_no\":\"DD1\",\"plan_name\":\"x\",\"rule_no\":\"DD\",\"range_flag\":\"I\","
                + "\"begin_date\":\"2024-01-01T00:00:00\",\"end_date\":\"2099-01-01T00:00:00\",\"week\":\"1111111\","
                + "\"amt\":12.5,\"time_stamp\":123,\"include_promotion_item\":1,"
                + "\"plan_detail\":[{\"plan_no\":\"DD1\",\"row_id\":1,\"range_flag\":\"I\",\"item_no\":\"A1\",\"value\":0.8}],"
                + "\"plan_sendex\":[{\"plan_no\":\"DD1\",\"row_id\":1,\"item_flag\":\"E\",\"item_no\":\"A2\",\"qty\":1}]}");
        ArrayList<PubPlanMaster> masters = new ArrayList<>();
        // The master is parsed from the whole object, but its nested rows go through
        // addPubPlanDetails and addPubPlanSendExts.
        masters.add(gson.fromJson(plan.toString(), PubPlanMaster.class));
        JSONArray details = plan.getJSONArray("plan_detail");
        JSONArray sendExts = plan.getJSONArray("plan_sendex");
        DbBase.addPubPlanMasters(masters);
        DbBase.addPubPlanDetails(gson.fromJson(details.toString(), new TypeToken<ArrayList<PubPlanDetail>>() { }.getType()));
        DbBase.addPubPlanSendExts(gson.fromJson(sendExts.toString(), new TypeToken<ArrayList<PubPlanSendExt>>() { }.getType()));

        // The three tables are joined on plan_no. With one row in each, the count is 1 only if all
        // three rows were stored under "DD1".
        try (Cursor c = DbBase.getDb().rawQuery("select a.time_begin, a.time_end, a.amt, a.include_promotion_item, b.value, s.item_no "
                + "from t_pub_plan_master a, t_pub_plan_detail b, t_pub_plan_sendext s "
                + "where a.plan_no = b.plan_no and s.plan_no = a.plan_no", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The missing begin and end times are stored as a whole day, 00:00:00 to 23:59:59.
            assertEquals("00:00:00", c.getString(0));
            assertEquals("23:59:59", c.getString(1));
            assertEquals(12.5, c.getDouble(2), 0.001);
            assertEquals(1, c.getInt(3));
            assertEquals(0.8, c.getDouble(4), 0.001);
            assertEquals("A2", c.getString(5));
        }

        // Both cards belong to member 5 and item A1. C2 differs from C1 by its ValidityDate of
        // 2001-01-01 and by having no CardName or TotalNum.
        ArrayList<CardItem> cards = gson.fromJson("[{\"Id\":1,\"CardId\":\"C1\",\"CardName\":\"Wash\",\"ItemCode\":\"A1\","
                        + "\"TotalNum\":\"10\",\"UsableNum\":\"3\",\"ValidityDate\":\"永久有效\",\"SalePrice\":50,\"MemberId\":5},"
                        + "{\"Id\":2,\"CardId\":\"C2\",\"ItemCode\":\"A1\",\"UsableNum\":\"2\",\"ValidityDate\":\"2001-01-01\",\"MemberId\":5}]",
                new TypeToken<ArrayList<CardItem>>() { }.getType());
        DbBase.addTimeCards(5, cards);
        ArrayList<CardItem> usable = DbBase.getTimeCards(5, "A1");
        // The item lookup returns only C1, while the member lookup at the end returns both cards,
        // so the item query filters C2 out.
        assertEquals(1, usable.size());
        assertEquals("Wash", usable.get(0).CardName);
        // The usable count is stored as text, and the new value "1" is read back by card id.
        DbBase.updateTimeCardUsableNum("C1", "1");
        assertEquals("1", DbBase.getTimeCard("C1").usableNum);
        assertEquals(2, DbBase.getTimeCards(5).size());
    }
}
