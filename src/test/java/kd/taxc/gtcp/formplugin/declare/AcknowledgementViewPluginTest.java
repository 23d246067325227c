/*
 * Tests the acknowledgement view that opens for a declaration id. Each test saves a main
 * declaration, detail rows keyed by cell number, and an API log whose response holds an ack
 * number. Opening the form runs the plug-in's afterCreateNewData, which uses the declareReportId
 * parameter to read these back and fills ackno, the period text and one entryentity row per box.
 * The version type picks the F5 or F7 layout, and the period end decides whether items hidden
 * before 2023 are shown.
 */
package kd.taxc.gtcp.formplugin.declare;

import static kd.taxc.gtcp.TestData.date;
import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.taxc.gtcp.TestData;
import kd.taxc.gtcp.common.enums.F5AcknowledgementViewEnum;
import kd.taxc.gtcp.common.enums.F7AcknowledgementViewEnum;

class AcknowledgementViewPluginTest {

    /**
     * Version type ids the plug-in tells apart; F8 builds its rows from the F5 enum, as the tests
     * below show.
     */
    static final long F5 = 2153905289600998400L, F7 = 2153905928880036864L, F8 = 2153906212423375872L;
    /**
     * API log response; the view reads the ack number from rep.data.filingInfo.ackNo.
     */
    static final String ACK = "{\"rep\":{\"data\":{\"filingInfo\":{\"ackNo\":\"ACK-9\"}}}}";

    @BeforeEach
    void setUp() {
        TestData.clear("tpo_declare_main_tsc", "tpo_declare_detail_tsc", "bdtaxr_apilog", "inte_userformat");
        RequestContext.get().setCurrUserId(11L);
    }

    /** A declaration of the version type with every cell the enums read set to 0, then the given cells. */
    static long declaration(long versionType, Date end, String... cells) {
        long id = (Long) save("tpo_declare_main_tsc", "skssqq", date("2022-10-01"), "skssqz", end, "declareversiontype", versionType).getPkValue();
        Map<String, String> values = new HashMap<>();
        for (F5AcknowledgementViewEnum row : F5AcknowledgementViewEnum.values()) {
            for (String key : row.getCellKeys().split(",")) values.put(key, "0");
        }
        for (F7AcknowledgementViewEnum row : F7AcknowledgementViewEnum.values()) {
            for (String key : row.getCellKeys().split(",")) values.put(key, "0");
        }
        for (int i = 0; i < cells.length; i += 2) values.put(cells[i], cells[i + 1]);
        // Every cell is saved as a separate detail row under the declaration id.
        values.forEach((k, v) -> save("tpo_declare_detail_tsc", "entryid", id, "cellnumber", k, "value", v));
        // The log row is matched by business code, type and the declaration id in sbbid; without
        // it ackno stays unset.
        save("bdtaxr_apilog", "bizcode", "SingaporeSubmit", "type", "ZLSB", "sbbid", id, "response", ACK);
        return id;
    }

    static FormView open(long id) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("gtcp_ack_view");
        parameter.getCustomParams().put("declareReportId", String.valueOf(id));
        FormView view = new FormView(parameter);
        // afterCreateNewData does all of the filling, and null event args are enough for it.
        view.addPlugin(new AcknowledgementViewPlugin()).afterCreateNewData(null);
        return view;
    }

    static DynamicObjectCollection rows(FormView view) {
        return view.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
    }

    @Test
    void fillsAckNoPeriodAndF5BoxesFromTheCells() {
        // The user's own date format is applied to the period text.
        save("inte_userformat", "user", 11L, "dateformat", "dd/MM/yyyy");
        long id = declaration(F5, date("2022-12-31"), "total_voss#globaltax_amount", "1234.5", "total_vozs#globaltax_amount", "1.5",
                "output_td#globaltax_amount", "500.5", "less_itarc#globaltax_amount", "-200", "net_gst_pb8a#globaltax_amount", "9");
        FormView view = open(id);

        assertEquals("ACK-9", view.getModel().getValue("ackno"));
        assertEquals("01/10/2022~31/12/2022", view.getModel().getValue("period"));
        DynamicObjectCollection rows = rows(view);
        // before 2023 the four hidden items are left out and the boxes count on without a gap
        assertEquals(17, rows.size());
        // 1234.5 rounds to 1,235 in an integer box, shown with grouping.
        assertEquals("1,235", rows.get(0).getString("amount"));
        // integer boxes add rounded cells: 1235 + 2 + 0
        assertEquals("1,237", rows.get(3).getString("amount"));
        // Decimal boxes keep two places.
        assertEquals("500.50", rows.get(5).getString("amount"));
        // 500.5 less the -200 input-tax cell gives 700.50.
        assertEquals("700.50", rows.get(7).getString("amount"));
        // Box 14 holds ROW18's item because the hidden items before it are skipped and the box
        // numbers close up.
        assertEquals("14", rows.get(13).getString("box"));
        assertEquals(F5AcknowledgementViewEnum.ROW18.getItem(), rows.get(13).getString("item"));
        assertEquals("9.00", rows.get(13).getString("amount"));
    }

    @Test
    void versionTypeChoosesTheLayoutAndHiddenItemsShowFrom2023() {
        DynamicObjectCollection f8 = rows(open(declaration(F8, date("2023-03-31"))));
        // With a 2023 period F8 shows all 21 F5 rows, hidden ones included, so ROW14 sits at index
        // 13.
        assertEquals(21, f8.size());
        assertEquals(F5AcknowledgementViewEnum.ROW14.getItem(), f8.get(13).getString("item"));

        DynamicObjectCollection f7 = rows(open(declaration(F7, date("2022-12-31"), "rdi_gst_payable#globaltax_amount", "120.25",
                "less_di_gst_ppdftap#globaltax_amount", "100")));
        // The F7 layout has 22 rows even with a 2022 period end.
        assertEquals(22, f7.size());
        assertEquals(F7AcknowledgementViewEnum.ROW22.getItem(), f7.get(17).getString("item"));
        // 120.25 less 100 gives 20.25 for ROW22.
        assertEquals("20.25", f7.get(17).getString("amount"));

        // A version type that is neither F5, F7 nor F8 builds no rows.
        assertEquals(0, rows(open(declaration(1L, date("2023-03-31")))).size());
    }

    @Test
    void noLogFillsNothingAndABadCellStopsTheRows() {
        // A non-numeric value in a cell that box 3 reads.
        long id = declaration(F5, date("2022-12-31"), "total_voes#globaltax_amount", "n/a");
        FormView view = open(id);
        assertEquals("ACK-9", view.getModel().getValue("ackno"));
        // the user has no date format of their own
        assertEquals("2022-10-01~2022-12-31", view.getModel().getValue("period"));
        // the error on box 3 is only logged: the rows before it stay
        assertEquals(3, rows(view).size());
        // The failing row has already been added, but it has no amount.
        assertNull(rows(view).get(2).get("amount"));

        // With the API log gone, the ack number stays unset.
        TestData.clear("bdtaxr_apilog");
        assertNull(open(id).getModel().getValue("ackno"));
    }
}
