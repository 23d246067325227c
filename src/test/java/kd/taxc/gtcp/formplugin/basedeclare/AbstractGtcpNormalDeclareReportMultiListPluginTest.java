/*
 * Exercises the draft list plug-in on a ListView that holds a BillList control, with user 11 as
 * the current user. Drafts are saved to gtcp_normal_draft_list, and the plug-in is driven through
 * three list events: the filter it adds when the list loads, the hyperlink click on a row, and the
 * F7 filter on the org field. Each check turns the plug-in's output back into query results or
 * shown forms, so the tests look at effects rather than at how the filters are built.
 */
package kd.taxc.gtcp.formplugin.basedeclare;

import static kd.taxc.gtcp.TestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.gtcp.TestData;
import kd.taxc.gtcp.formplugin.declare.NormalDeclareReportMultiListPlugin;

class AbstractGtcpNormalDeclareReportMultiListPluginTest {

    private static final String DRAFTS = "gtcp_normal_draft_list";

    private ListView list;
    private BillList billList;
    private NormalDeclareReportMultiListPlugin plugin;

    @BeforeEach
    void setUp() {
        TestData.clear(DRAFTS, "perm_userorg", "bastax_taxorg");
        RequestContext.get().setCurrUserId(11L);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(DRAFTS);
        list = new ListView(parameter);
        billList = list.addControl(new BillList("billlistap"));
        plugin = list.addPlugin(new NormalDeclareReportMultiListPlugin());
    }

    /**
     * Saves an audited draft (billstatus C) of org 7 with tax system 50, a March 2024 period and
     * one entry row carrying the given declare status.
     */
    private static DynamicObject draft(String templatetype, String draftpurpose, String declarestatus) {
        DynamicObjectCollection rows = new DynamicObjectCollection("entryentity");
        rows.addNew().set("declarestatus", declarestatus);
        DynamicObject taxsystem = new DynamicObject("bd_taxationsys");
        taxsystem.set("id", 50L);
        return TestData.save(DRAFTS, "billno", "D-" + templatetype, "billstatus", "C", "org", 7L, "templatetype", templatetype,
                "draftpurpose", draftpurpose, "taxsystem", taxsystem, "skssqq", date("2024-03-01"), "skssqz", date("2024-03-31"),
                "remarks", "r", "entryentity", rows);
    }

    @Test
    void listShowsOnlyItsTemplateTypesAndDraftPurpose() {
        DynamicObject shown = draft("Overseas_CIT", "nssb", "editing");
        draft("Overseas_CIT", "sjjt", "editing");
        draft("Tha_WHT", "nssb", "editing");
        // The plug-in appends its custom filters to the event; running them as a query shows which
        // drafts the list would offer: the Overseas_CIT draft with purpose nssb, but neither the
        // sjjt one nor the Tha_WHT one.
        SetFilterEvent event = new SetFilterEvent(null);
        plugin.setFilter(event);
        assertEquals(Collections.singletonList(shown.getLong("id")), QueryServiceHelper.query(DRAFTS, "id",
                event.getCustomQFilters().toArray(new QFilter[0])).stream().map(r -> r.getLong("id")).collect(Collectors.toList()));
    }

    @Test
    void billNumberOpensTheDraftsDeclarationPage() {
        DynamicObject editing = draft("Overseas_VAT", "nssb", "editing");
        DynamicObject declared = draft("USA_CIT", "nssb", "declared");
        // Sets the list's org filter to 7, the org both drafts belong to.
        list.getControlFilters().setFilter("org.id", Arrays.asList("7"));
        billList.select(editing.getPkValue());
        // A click on a field other than billno opens nothing.
        plugin.billListHyperLinkClick(new HyperLinkClickArgs(new HyperLinkClickEvent(billList, "org")));
        assertTrue(list.getShownForms().isEmpty());
        HyperLinkClickArgs click = new HyperLinkClickArgs(new HyperLinkClickEvent(billList, "billno"));
        // With billno the plug-in cancels the default link handling and opens the selected draft
        // itself.
        plugin.billListHyperLinkClick(click);
        assertTrue(click.isCancel());
        billList.select(declared.getPkValue());
        // The same args object, already cancelled, is reused for the declared draft, which becomes
        // the second shown form.
        plugin.billListHyperLinkClick(click);

        // The draft that is still being edited opens in EDIT status with custom params describing
        // it; no tax category was saved, so taxcategory arrives as 0, and skssqz is formatted with
        // its time part.
        BillShowParameter edit = (BillShowParameter) list.getShownForms().get(0).getFormShowParameter();
        assertEquals(DRAFTS, edit.getFormId());
        assertEquals(editing.getPkValue(), edit.getPkId());
        assertEquals(OperationStatus.EDIT, edit.getStatus());
        Map<String, Object> params = edit.getCustomParams();
        assertEquals(7L, params.get("org.id"));
        assertEquals("Overseas_VAT", params.get("templatetype"));
        assertEquals("TSD001", params.get("modelnumber"));
        assertEquals("nssb", params.get("draftpurpose"));
        assertEquals("2024-03-31 00:00:00", params.get("skssqz"));
        assertEquals("C", params.get("papers_status"));
        assertEquals(50L, params.get("taxationsys"));
        assertEquals(0L, params.get("taxcategory"));
        assertEquals(false, params.get("readonly"));
        // A declared draft opens in VIEW status with readonly true.
        BillShowParameter view = (BillShowParameter) list.getShownForms().get(1).getFormShowParameter();
        assertEquals(OperationStatus.VIEW, view.getStatus());
        assertEquals(true, view.getCustomParams().get("readonly"));
    }

    @Test
    void orgLookupOffersOnlyPermittedValidTaxOrgs() {
        // Three tax orgs share tax system 50; org 9 has status A, so it is dropped even where the
        // user has permission on it.
        for (long org : new long[]{7L, 8L, 9L}) {
            DynamicObjectCollection rows = new DynamicObjectCollection("entryentity");
            rows.addNew().set("entry_taxationsys", 50L);
            TestData.save("bastax_taxorg", "id", org, "status", org == 9L ? "A" : "C", "enable", "1", "entryentity", rows);
        }
        // User 11 may use orgs 7 and 9, and 9 falls out on status, so the lookup offers 7 alone.
        TestData.save("perm_userorg", "user", 11L, "org", 7L);
        TestData.save("perm_userorg", "user", 11L, "org", 9L);
        assertEquals(Collections.singletonList(7L), lookup());
        // An allorg permission row lifts the per-org limit, so every audited, enabled tax org is
        // offered: 7 and 8.
        TestData.save("perm_userorg", "user", 11L, "allorg", true);
        assertEquals(Arrays.asList(7L, 8L), lookup());
        // F7 events for fields other than org.id get no filters added.
        BeforeFilterF7SelectEvent other = new BeforeFilterF7SelectEvent("taxtype.id");
        plugin.filterContainerBeforeF7Select(other);
        assertTrue(other.getQfilters().isEmpty());
    }

    /**
     * Fires the org.id F7 event and runs the filters it collected against bastax_taxorg, returning
     * the ids the lookup would list.
     */
    private List<Long> lookup() {
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent("org.id");
        plugin.filterContainerBeforeF7Select(event);
        return QueryServiceHelper.query("bastax_taxorg", "id", event.getQfilters().toArray(new QFilter[0]))
                .stream().map(r -> r.getLong("id")).collect(Collectors.toList());
    }
}
