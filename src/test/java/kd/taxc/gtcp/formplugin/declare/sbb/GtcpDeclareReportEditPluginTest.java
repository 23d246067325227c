/*
 * Tests the declaration edit page, where org, taxation system, tax category, area group and period
 * form a chain. Each lookup is filtered by the fields above it, and filling the last date loads an
 * existing declaration or prefills a new one into the "declarecells" page cache. setUp builds one
 * consistent chain (org VN01, system VNM, category CIT, area VN, version type 01) and a template
 * dimension that maps that system and category to Overseas_CIT. Controls are added before
 * registerListener so the plugin's lookup listeners attach to them. Notifications are recorded as
 * "level: text".
 */
package kd.taxc.gtcp.formplugin.declare.sbb;

import static kd.taxc.gtcp.TestData.date;
import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.taxc.gtcp.TestData;
import kd.taxc.gtcp.business.declarereport.extension.GtcpVnmCitSbbDeclareReportEditExtendServiceImpl;

class GtcpDeclareReportEditPluginTest {

    /**
     * Every template-type dimension row here is saved with this dimension value. The records that
     * use the fixed ids below are saved with explicit ids so the plugin's id-based choices can be
     * observed.
     */
    private static final long RWLX = 2092996919755354112L;
    private static final long USA = 1636078644810086400L;
    private static final long USA_CIT = 1641488655174373376L;
    private static final long USA_AREA = 1616686278185582592L;

    private FormView view;
    private FormDataModel model;
    private GtcpDeclareReportEditPlugin plugin;
    private long org;
    private long sys;
    private long cat;
    private long area;
    private long version;

    @BeforeEach
    void setUp() {
        TestData.clear("bos_org", "bastax_taxorg", "tctb_tax_main", "bd_taxationsys", "bd_taxcategory", "bastax_taxareagroup",
                "tpo_declare_versiontype", "tpo_templatetype_dimension", "tpo_declare_editextend", "tpo_declare_main_tsc", "tpo_declare_detail_tsc");
        org = id(save("bos_org", "number", "VN01"));
        sys = id(save("bd_taxationsys", "number", "VNM"));
        cat = id(save("bd_taxcategory", "number", "CIT"));
        area = id(save("bastax_taxareagroup", "number", "VN"));
        // Only version type in setUp: status C, enabled and tied to the CIT category, so filling
        // the chain selects it.
        version = id(save("tpo_declare_versiontype", "number", "01", "status", "C", "enable", "1", "taxcategory", cat));
        // The tax org's entry row for VNM supplies the taxpayer name "VN Co" and code "0101" that
        // the edit extension later writes into cells.
        save("bastax_taxorg", "id", org, "status", "C", "enable", "1", "entryentity",
                rows("entryentity", "entry_taxationsys", sys, "entry_taxpayer", "VN Co", "entry_unifiedsocialcode", "0101"));
        taxMain(sys, cat, area);
        // Maps VNM plus CIT to the single template Overseas_CIT, so the template is set and locked
        // once the category is chosen.
        save("tpo_templatetype_dimension", "templatetype", "Overseas_CIT", "bd_taxationsys", sys, "bd_taxcategory", cat, "tpo_dimension_rwlx", RWLX);

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("gtcp_declare_edit");
        parameter.setAppId("gtcp");
        view = new FormView(parameter);
        model = view.getModel();
        String[][] fields = {{"org", "bos_org"}, {"taxationsys", "bd_taxationsys"}, {"taxcategory", "bd_taxcategory"},
                {"taxareagroup", "bastax_taxareagroup"}, {"declareversiontype", "tpo_declare_versiontype"}};
        // Each base-data field needs both a model field and a control: setValue works on the
        // model, and the f7 helper looks up the control's listeners.
        for (String[] field : fields) {
            model.addBaseDataField(field[0], field[1], false);
            view.addControl(new BasedataEdit(field[0]));
        }
        // templatetype has a control but no base-data model field; its value is the template
        // number string, such as "Overseas_CIT".
        view.addControl(new BasedataEdit("templatetype"));
        plugin = view.addPlugin(new GtcpDeclareReportEditPlugin());
        // This must follow the control setup, because listeners can only be attached to controls
        // that already exist.
        plugin.registerListener(new EventObject(view));
    }

    private static long id(DynamicObject row) {
        return (Long) row.getPkValue();
    }

    /**
     * Builds a one-row collection from alternating field names and values.
     */
    private static DynamicObjectCollection rows(String entry, Object... nameValues) {
        DynamicObjectCollection rows = new DynamicObjectCollection(entry);
        DynamicObject row = rows.addNew();
        for (int i = 0; i < nameValues.length; i += 2) {
            row.set((String) nameValues[i], nameValues[i + 1]);
        }
        return rows;
    }

    /**
     * Each call saves another enabled tax main for the org, so the categories and area groups on
     * offer grow with every call.
     */
    private void taxMain(long taxationSys, long category, long areaGroup) {
        save("tctb_tax_main", "org", org, "taxationsys", taxationSys, "enable", "1", "categoryentryentity",
                rows("categoryentryentity", "taxtype", category, "taxareagroup", areaGroup, "enable", "1"));
    }

    /**
     * Values are set in chain order, and each setValue runs the plugin's change handling. Passing
     * fewer values leaves the later fields untouched, and the page only loads once skssqz is set.
     */
    private void fill(Object... values) {
        String[] names = {"org", "taxationsys", "taxcategory", "taxareagroup", "skssqq", "skssqz"};
        for (int i = 0; i < values.length; i++) {
            model.setValue(names[i], values[i]);
        }
    }

    /** The host opening a lookup: its listeners hear of it. */
    private BeforeF7SelectEvent f7(String key) {
        BasedataEdit control = view.getControl(key);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(control, key);
        control.getBeforeF7SelectListeners().forEach(listener -> listener.beforeF7Select(event));
        return event;
    }

    /**
     * Formats the first custom filter as its comparison and value; for example, a filter on one
     * org id gives "in [id]", and the fallback filter gives "= 0".
     */
    private static Object filterValue(BeforeF7SelectEvent event) {
        QFilter filter = event.getCustomQFilters().get(0);
        return filter.getCP() + " " + filter.getValue();
    }

    private Map<?, ?> cells() {
        return JSON.parseObject(view.getPageCache().get("declarecells"), Map.class);
    }

    private String lastNotification() {
        // Returns the newest notification, which is the message of the latest step.
        return view.getNotifications().get(view.getNotifications().size() - 1);
    }

    @Test
    void fillingThePageLoadsTheExistingDeclaration() {
        // A saved declaration matching every chain field and the 2024 period, with one detail
        // cell.
        DynamicObject main = save("tpo_declare_main_tsc", "org", org, "skssqq", date("2024-01-01"), "skssqz", date("2024-12-31"),
                "templatetype", "Overseas_CIT", "taxsystem", sys, "taxtype", cat, "taxareagroup", area, "declareversiontype", version, "billno", "D-1");
        save("tpo_declare_detail_tsc", "entryid", main.getPkValue(), "cellnumber", "tndn_year#vnm_cit_value", "value", "2024");
        // Setting skssqz triggers the load: the id, bill number and cells of the matching
        // declaration go into the page cache and model.
        fill(org, sys, cat, area, date("2024-01-01"), date("2024-12-31"));

        assertEquals("Overseas_CIT", model.getValue("templatetype"));
        // With a single template the field is locked, the version type is shown, and usacitsolve
        // stays hidden for a non-USA chain.
        assertFalse(view.isEnable("templatetype"));
        assertEquals(version, model.getDataEntity().getLong("declareversiontype.id"));
        assertTrue(view.isVisible("declareversiontype"));
        assertFalse(view.isVisible("usacitsolve"));
        assertEquals(String.valueOf(area), view.getPageCache().get("taxareagroup"));
        assertEquals(String.valueOf(main.getPkValue()), view.getPageCache().get("declareid"));
        assertEquals("D-1", model.getValue("billno"));
        // The cell cache holds exactly the detail rows of the loaded declaration, keyed by cell
        // number.
        assertEquals(Collections.singletonMap("tndn_year#vnm_cit_value", "2024"), cells());
        assertTrue(view.getNotifications().isEmpty());
    }

    @Test
    void aNewDeclarationIsPrefilledByTheTemplatesEditExtension() {
        // Registers the VNM CIT edit extension for the template by class name, so the plugin can
        // find it from the template type.
        save("tpo_declare_editextend", "templatetype", "Overseas_CIT", "classname", GtcpVnmCitSbbDeclareReportEditExtendServiceImpl.class.getName());
        fill(org, sys, cat, area, date("2024-01-01"), date("2024-12-31"));

        // "0" marks a declaration that is not yet saved. Its bill number joins the org number and
        // both dates as yyyyMMdd: VN01-20240101-20241231.
        assertEquals("0", view.getPageCache().get("declareid"));
        assertEquals("VN01-20240101-20241231", model.getValue("billno"));
        Map<?, ?> cells = cells();
        // The extension's cells: the period as start~end, the initial-submission box "1", the year
        // of skssqz, and the taxpayer name and code from the tax org row.
        assertEquals("2024-01-01~2024-12-31", cells.get("vnm_cit_tax_period#vnm_cit_value"));
        assertEquals("1", cells.get("vnm_cit_initial_submission#vnm_cit_value"));
        assertEquals("2024", cells.get("tndn_year#vnm_cit_value"));
        assertEquals("VN Co", cells.get("vnm_cit_taxpayer#vnm_cit_value"));
        assertEquals("0101", cells.get("vnm_cit_07_tax_code#vnm_cit_value"));
    }

    @Test
    void lookupsFollowTheChainOfFields() {
        // The org lookup offers only orgs that have a tax org, so the filter is "in" the one org
        // saved in setUp.
        assertEquals("in [" + org + "]", filterValue(f7("org")));
        BeforeF7SelectEvent noOrg = f7("taxationsys");
        // Without an org the system lookup is cancelled and an error is shown.
        assertTrue(noOrg.isCancel());
        assertEquals("error: 请先填写税务组织。", lastNotification());

        fill(org);
        assertEquals("in [" + sys + "]", filterValue(f7("taxationsys")));
        // Each lookup is cancelled while a field above it is empty: the category needs a system,
        // the area group needs a category, and the template does too.
        assertTrue(f7("taxcategory").isCancel());
        fill(org, sys);
        assertEquals("in [" + cat + "]", filterValue(f7("taxcategory")));
        assertTrue(f7("taxareagroup").isCancel());
        assertEquals("error: 请先填写税种。", lastNotification());
        assertTrue(f7("templatetype").isCancel());
        fill(org, sys, cat);
        assertEquals("in [" + area + "]", filterValue(f7("taxareagroup")));
        // The template lookup is limited to the templates mapped for the chosen system and
        // category.
        assertEquals("in [Overseas_CIT]", filterValue(f7("templatetype")));

        // With no tax main or tax org rows, the category lookup is not cancelled. Instead it gets
        // a filter on id 0, which matches nothing, and shows a tip; the org lookup also falls back
        // to "= 0".
        TestData.clear("tctb_tax_main", "bastax_taxorg");
        BeforeF7SelectEvent noCategory = f7("taxcategory");
        assertFalse(noCategory.isCancel());
        assertEquals("= 0", filterValue(noCategory));
        assertTrue(lastNotification().startsWith("tip: "));
        assertEquals("= 0", filterValue(f7("org")));
    }

    @Test
    void changesCascadeDownTheChain() {
        fill(org, sys, cat, area, date("2024-01-01"));
        // a cleared field gets its value back, and the fields below it keep theirs
        model.setValue("taxcategory", null);
        // Clearing the category puts the old value back, and because the value did not change, the
        // area group and start date are kept.
        assertEquals(cat, model.getDataEntity().getLong("taxcategory.id"));
        assertEquals(area, model.getDataEntity().getLong("taxareagroup.id"));
        assertEquals(date("2024-01-01"), model.getValue("skssqq"));

        long otherOrg = id(save("bos_org", "number", "XX"));
        // An org without a tax org clears every field below it. The new id is still cached as
        // "orgid", and an error naming the org's number is shown.
        model.setValue("org", otherOrg);
        assertNull(model.getValue("taxationsys"));
        assertNull(model.getValue("taxcategory"));
        assertNull(model.getValue("taxareagroup"));
        assertEquals(String.valueOf(otherOrg), view.getPageCache().get("orgid"));
        assertEquals("error: 组织“XX”不可用或无权限。", lastNotification());
    }

    @Test
    void taxCategorySetsTemplateAndVersionType() {
        // The F5 version type is tied to category 0, yet it is chosen over "00", which is tied to
        // this category. Because the records are saved under these fixed ids, the choice can be
        // seen to come from this category id.
        long fixedCategory = 2036317197608947712L;
        long fixedVersion = 2345810187417442304L;
        save("bd_taxcategory", "id", fixedCategory, "number", "GST");
        save("tpo_declare_versiontype", "id", fixedVersion, "number", "F5", "status", "C", "enable", "1", "taxcategory", 0L);
        save("tpo_declare_versiontype", "number", "00", "status", "C", "enable", "1", "taxcategory", fixedCategory);
        // Two templates map to this system and category: the first, Overseas_VAT, is set, and the
        // field stays editable so the user can pick between them.
        save("tpo_templatetype_dimension", "templatetype", "Overseas_VAT", "bd_taxationsys", sys, "bd_taxcategory", fixedCategory, "tpo_dimension_rwlx", RWLX);
        save("tpo_templatetype_dimension", "templatetype", "SG_GST", "bd_taxationsys", sys, "bd_taxcategory", fixedCategory, "tpo_dimension_rwlx", RWLX);
        taxMain(sys, fixedCategory, area);
        fill(org, sys, fixedCategory);
        assertEquals(fixedVersion, model.getDataEntity().getLong("declareversiontype.id"));
        assertEquals("Overseas_VAT", model.getValue("templatetype"));
        assertTrue(view.isEnable("templatetype"));

        // A category with no version type and no template mapping clears and hides the version
        // type and leaves the template empty.
        long noVersions = id(save("bd_taxcategory", "number", "WHT"));
        taxMain(sys, noVersions, area);
        model.setValue("taxcategory", noVersions);
        assertNull(model.getValue("declareversiontype"));
        assertFalse(view.isVisible("declareversiontype"));
        assertNull(model.getValue("templatetype"));
    }

    @Test
    void usaCitForcesTheUsaAreaGroup() {
        save("bd_taxationsys", "id", USA, "number", "USA");
        save("bd_taxcategory", "id", USA_CIT, "number", "USA_CIT");
        save("bastax_taxareagroup", "id", USA_AREA, "number", "US");
        save("tpo_templatetype_dimension", "templatetype", "USA_CIT", "bd_taxationsys", USA, "bd_taxcategory", USA_CIT, "tpo_dimension_rwlx", RWLX);
        // The tax main offers the VN area, yet choosing USA_CIT sets USA_AREA and locks the field.
        taxMain(USA, USA_CIT, area);
        fill(org, USA, USA_CIT);
        assertEquals(USA_AREA, model.getDataEntity().getLong("taxareagroup.id"));
        assertFalse(view.isEnable("taxareagroup"));
        // The view has no visibility recorded for usacitsolve, so it reports null rather than
        // false.
        assertNull(view.isVisible("usacitsolve"));

        fill(org, USA, USA_CIT, USA_AREA, date("2024-01-01"));
        // With only the start date set, no load happens and declareid is never cached.
        assertNull(view.getPageCache().get("declareid"));
        model.setValue("skssqz", date("2024-12-31"));
        // Once the end date is set there is no matching declaration, so "0" is cached with no
        // notification.
        assertEquals("0", view.getPageCache().get("declareid"));
        assertTrue(view.getNotifications().isEmpty());
    }

    @Test
    void theTaxTypeNeedingAVersionTypeLoadsNothingWithoutOne() {
        // Same id as the tax type used in the response payload tests; no version type is saved for
        // it, so even a full fill loads nothing.
        long needsVersion = 1641485172652150784L;
        save("bd_taxcategory", "id", needsVersion, "number", "VAT");
        save("tpo_templatetype_dimension", "templatetype", "Overseas_VAT", "bd_taxationsys", sys, "bd_taxcategory", needsVersion, "tpo_dimension_rwlx", RWLX);
        taxMain(sys, needsVersion, area);
        fill(org, sys, needsVersion, area, date("2024-01-01"), date("2024-01-31"));
        assertNull(view.getPageCache().get("declareid"));
    }

    @Test
    void saveNeedsValidDates() {
        // Dates are written to the data entity directly, so no change handlers run; only
        // beforeSave checks them. Start 1 Feb after end 31 Jan fails with an error, end 29 Feb
        // (2024 is a leap year) passes, and a null start fails.
        model.getDataEntity().set("skssqq", date("2024-02-01"));
        model.getDataEntity().set("skssqz", date("2024-01-31"));
        assertFalse(plugin.beforeSave());
        assertTrue(lastNotification().startsWith("error: "));
        model.getDataEntity().set("skssqz", date("2024-02-29"));
        assertTrue(plugin.beforeSave());
        model.getDataEntity().set("skssqq", null);
        assertFalse(plugin.beforeSave());
    }
}
