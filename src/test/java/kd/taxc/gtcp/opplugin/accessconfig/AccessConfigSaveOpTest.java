/*
 * Checks AccessConfigSaveOp validation of gtcp_accessconfig rules. It refuses a second enabled
 * private rule for the same org, access project and purpose, and purposes that mix the declaration
 * form with others. It requires entry rows, and a positive VAT rate on the rows it checks. config
 * builds an unsaved rule, row appends entry rows, and save runs the operation and returns only its
 * validation errors. Rules are stored only by the explicit SaveServiceHelper call.
 */
package kd.taxc.gtcp.opplugin.accessconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.gtcp.TestData;

class AccessConfigSaveOpTest {

    private static final String CONFIG = "gtcp_accessconfig";

    @BeforeEach
    void setUp() {
        TestData.clear(CONFIG);
    }

    /**
     * Unsaved reference carrying only id and number. The validation reads numbers such as the
     * category GBR-CIT or the business type WP-00023 through it.
     */
    private static DynamicObject ref(String entity, long id, String number) {
        DynamicObject ref = new DynamicObject(entity);
        ref.set("id", id);
        ref.set("number", number);
        return ref;
    }

    /** A private rule of org 1 on access project 2 (business type biztype) for the category. */
    private static DynamicObject config(String category, String biztype, String rulepurpose) {
        DynamicObject config = BusinessDataServiceHelper.newDynamicObject(CONFIG);
        config.set("taxcategory", ref("bd_taxcategory", 3L, category));
        DynamicObject project = ref("gtcp_accessproject", 2L, "P-1");
        project.set("biztype", ref("gtcp_biztype", 4L, biztype));
        config.set("accessproject", project);
        config.set("org", ref("bos_org", 1L, "O-1"));
        config.set("ruletype", "private");
        config.set("enable", "1");
        config.set("rulepurpose", rulepurpose);
        // Every rule starts with header rate 0.1, so a test can see whether the operation clears
        // it.
        config.set("taxrate", new BigDecimal("0.1"));
        return config;
    }

    private static DynamicObject row(DynamicObject config, String entry, String datatype, String rate) {
        DynamicObject row = config.getDynamicObjectCollection(entry).addNew();
        // entryentity uses datatype and vatrate, while entryentity1 uses datatype1 and vatrate1.
        row.set(entry.equals("entryentity") ? "datatype" : "datatype1", datatype);
        row.set(entry.equals("entryentity") ? "vatrate" : "vatrate1", new BigDecimal(rate));
        return row;
    }

    private static List<String> save(DynamicObject... configs) {
        return new AccessConfigSaveOp().execute("save", configs, OperateOption.create()).getValidateErrors();
    }

    @Test
    void savesAValidRuleAndRefusesAnEnabledDuplicate() {
        DynamicObject first = config("GBR-CIT", "WP-00023", "nssb");
        row(first, "entryentity", "je", "0.2");
        assertTrue(save(first).isEmpty());
        // a non-VAT category keeps no header tax rate
        assertNull(first.get("taxrate"));
        // Stored so that the next rule built with the same org 1, project 2 and purpose nssb
        // collides with it.
        SaveServiceHelper.save(new DynamicObject[]{first});
        // re-saving the stored rule does not count itself
        assertTrue(save(first).isEmpty());

        DynamicObject second = config("GBR-CIT", "WP-00023", "nssb");
        row(second, "entryentity", "je", "0.2");
        assertEquals(Arrays.asList("创建组织和取数项目和规则用途相同时，自用规则不允许同时启用多条，请修改。"), save(second));
        // another purpose is no duplicate
        second.set("rulepurpose", "sbb");
        assertTrue(save(second).isEmpty());
    }

    @Test
    void refusesMixedPurposesEmptyEntriesAndRowsWithoutRate() {
        // Purposes come as a comma-separated multi-select, and "sbb" may not be combined with any
        // other value.
        assertEquals(Arrays.asList("规则用途不支持同时选择申报表及其他，请重新选择。"), save(config("GBR-CIT", "WP-00023", "sbb,sjjt")));
        // A VAT rule with no rows in either entry.
        assertEquals(Arrays.asList("请填写“金额取数明细”或“税额取数明细”。"), save(config("GBR-VAT", "WP-00023", "sbb")));
        // a VAT category with a hidden business type only takes the tax-amount entry and skips the rest
        assertEquals(Arrays.asList("请填写“税额取数明细”。"), save(config("GBR-VAT", "WP-00008", "sbb")));

        DynamicObject rates = config("GBR-VAT", "WP-00023", "sbb");
        row(rates, "entryentity", "zjqs", "0");
        row(rates, "entryentity", "je", "0");
        row(rates, "entryentity1", "se", "0");
        // zjqs rows are not rate-checked, so only the je row (row 2 of entryentity) and the se row
        // (row 1 of entryentity1) are reported, in entry order.
        assertEquals(Arrays.asList("金额取数明细第2行增值税税率应大于0。", "税额取数明细第1行增值税税率应大于0。"), save(rates));
        // a VAT category keeps its header tax rate
        assertEquals(new BigDecimal("0.1"), rates.get("taxrate"));
    }
}
