/*
 * Tests the declaration query list plugin. It covers filter lookups limited to enabled taxation
 * systems and permitted orgs, the org filter column's items and default, and the versiontype
 * hyperlink, which opens the response payload form and then either the acknowledgement view or the
 * declaration page. It also covers the versiontype column's display text. setUp creates three
 * orgs, grants user 11 access to A and B only and makes that user current, and the lookups depend
 * on that permission data.
 */
package kd.taxc.gtcp.formplugin.declare.sbb;

import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.gtcp.TestData;
import kd.taxc.gtcp.formplugin.declare.AcknowledgementViewPlugin;

class GtcpDeclareReportQueryListPluginTest {

    private ListView view;
    private GtcpDeclareReportQueryListPlugin plugin;
    private long orgA, orgB, orgC;

    @BeforeEach
    void setUp() {
        TestData.clear("bos_org", "perm_userorg", "bd_taxationsys", "tpo_declare_main_tsc", "tpo_templatetype", "bdtaxr_apilog");
        orgA = (Long) save("bos_org", "name", "Org A").getPkValue();
        orgB = (Long) save("bos_org", "name", "Org B").getPkValue();
        orgC = (Long) save("bos_org", "name", "Org C").getPkValue();
        save("perm_userorg", "user", 11L, "org", orgA);
        save("perm_userorg", "user", 11L, "org", orgB);
        RequestContext.get().setCurrUserId(11L);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setAppId("gtcp");
        parameter.setBillFormId("gtcp_declare_query");
        view = new ListView(parameter);
        plugin = view.addPlugin(new GtcpDeclareReportQueryListPlugin());
        // initialize runs once per test and sets the "querytype" custom param checked in the first
        // test.
        plugin.initialize();
    }

    /**
     * Runs the filter-container hook with one org.name column and returns that column with its
     * items and default filled in.
     */
    private CommonFilterColumn initOrgColumn() {
        FilterContainerInitEvent event = new FilterContainerInitEvent();
        CommonFilterColumn column = new CommonFilterColumn("org.name");
        event.getCommonFilterColumns().add(column);
        plugin.filterContainerInit(new FilterContainerInitArgs(event));
        return column;
    }

    /**
     * Lets the plugin add its filters for the field, then queries the entity with those filters,
     * so the result is the ids the lookup would offer.
     */
    private List<Object> lookup(String field, String entity) {
        SetFilterEvent event = new SetFilterEvent(field);
        plugin.filterColumnSetFilter(event);
        return QueryServiceHelper.query(entity, "id", event.getCustomQFilters().toArray(new QFilter[0])).stream()
                .map(r -> r.get("id")).collect(Collectors.toList());
    }

    @Test
    void filtersOfferOnlyUsableTaxSystemsAndPermittedOrgs() {
        assertEquals("globaltax_sg_sbb", view.getFormShowParameter().getCustomParams().get("querytype"));
        save("bd_taxationsys", "number", "001", "enable", "1");
        Object usable = save("bd_taxationsys", "number", "002", "enable", "1").getPkValue();
        save("bd_taxationsys", "number", "003", "enable", "0");
        // Only the row saved as usable is offered; the disabled 003 is excluded.
        assertEquals(Arrays.asList(usable), lookup("taxsystem.name", "bd_taxationsys"));
        // Org C is left out because user 11 has no permission for it.
        assertEquals(Arrays.asList(orgA, orgB), lookup("org.name", "bos_org"));

        RequestContext.get().setOrgId(orgB);
        CommonFilterColumn column = initOrgColumn();
        // Items follow the permission rows in order, with the org name as caption and the id as a
        // string value. The default is the current org B, since it is permitted.
        assertEquals(Arrays.asList("Org A", "Org B"), column.getComboItems().stream().map(i -> i.getCaption().toString()).collect(Collectors.toList()));
        assertEquals(String.valueOf(orgA), column.getComboItems().get(0).getValue());
        assertEquals(String.valueOf(orgB), column.getDefaultValue());
        // a current org without permission gives way to the first permitted one
        RequestContext.get().setOrgId(orgC);
        assertEquals(String.valueOf(orgA), initOrgColumn().getDefaultValue());
        // no permitted org: no items and no default
        TestData.clear("perm_userorg");
        assertTrue(initOrgColumn().getComboItems().isEmpty());
        // Each call runs the init hook again on a fresh column, so the empty items and the null
        // default are checked separately.
        assertNull(initOrgColumn().getDefaultValue());
    }

    /**
     * Selects the row, clicks the given field, and requires the plugin to cancel the default link
     * handling for every click, including billno.
     */
    private void click(Object id, String field) {
        BillList list = view.addControl(new BillList("billlistap"));
        list.select(id);
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(list, field));
        plugin.billListHyperLinkClick(args);
        assertTrue(args.isCancel());
    }

    @Test
    void versionTypeLinkOpensTheResponseThenTheAcknowledgementOrTheDeclaration() {
        // Same tax type id as the response payload tests; the log row below gives this declaration
        // an acknowledgement number.
        DynamicObject sg = save("tpo_declare_main_tsc", "taxtype", 1641485172652150784L, "templatetype", "sg_gst");
        DynamicObject vn = save("tpo_declare_main_tsc", "taxtype", 5L, "templatetype", "vn_vat");
        // Only vn_vat has a template row, marked as a new template; it later appears as the
        // isNewTemplate param.
        save("tpo_templatetype", "number", "vn_vat", "newtemplate", true);
        save("bdtaxr_apilog", "bizcode", "SingaporeSubmit", "type", "ZLSB", "sbbid", sg.getPkValue(), "response",
                "{\"rep\":{\"data\":{\"filingInfo\":{\"ackNo\":\"ACK-1\"}}}}");

        click(sg.getPkValue(), "billno");
        // A billno click is cancelled but opens nothing.
        assertTrue(view.getShownForms().isEmpty());
        click(sg.getPkValue(), "versiontype");
        List<FormView> shown = view.getShownForms();
        // The response form gets the declaration id as stored and the tax type converted to a
        // string.
        assertEquals("gtcp_resp_payload", shown.get(0).getFormShowParameter().getFormId());
        assertEquals(sg.getPkValue(), shown.get(0).getFormShowParameter().getCustomParams().get("declareReportId"));
        assertEquals("1641485172652150784", shown.get(0).getFormShowParameter().getCustomParams().get("taxtype"));
        FormView ack = shown.get(1);
        assertEquals("gtcp_ack_view", ack.getFormShowParameter().getFormId());
        // Running the acknowledgement plugin shows that the ackNo from the logged response reaches
        // its ackno field.
        ack.addPlugin(new AcknowledgementViewPlugin()).afterCreateNewData(null);
        assertEquals("ACK-1", ack.getModel().getValue("ackno"));

        click(vn.getPkValue(), "versiontype");
        // The second declaration adds two forms, the response form and a declaration page, with no
        // acknowledgement view.
        assertEquals(4, shown.size());
        assertEquals("5", shown.get(2).getFormShowParameter().getCustomParams().get("taxtype"));
        // The declaration page opens the saved row by pk id, passes its template type and
        // isopentaxofficeversion "1", and passes the template's newtemplate flag as a boolean.
        BillShowParameter page = (BillShowParameter) shown.get(3).getFormShowParameter();
        assertEquals(vn.getPkValue(), page.getPkId());
        assertEquals("vn_vat", page.getCustomParams().get("templatetype"));
        assertEquals("1", page.getCustomParams().get("isopentaxofficeversion"));
        assertEquals(true, page.getCustomParams().get("isNewTemplate"));
    }

    @Test
    void versionTypeColumnShowsDetailsForDeclaredOrFailedRows() {
        // declared and declarefailed rows show "details", while undeclare shows an empty string.
        for (String[] c : new String[][]{{"declared", "details"}, {"declarefailed", "details"}, {"undeclare", ""}}) {
            PackageDataEvent event = new PackageDataEvent(new AbstractColumnDesc("versiontype"), save("tpo_declare_main_tsc", "declarestatus", c[0]));
            plugin.packageData(event);
            assertEquals(c[1], event.getFormatValue());
        }
        PackageDataEvent other = new PackageDataEvent(new AbstractColumnDesc("billno"), save("tpo_declare_main_tsc", "declarestatus", "declared"));
        plugin.packageData(other);
        // Columns other than versiontype are left alone, so their format value stays null.
        assertNull(other.getFormatValue());
    }
}
