/*
 * Runs the save operation plug-in of the USA share-factor entity against records seeded through
 * TestData and checks the validation messages it collects. setUp saves three tax orgs, 11 to 13,
 * each on the USA taxation system with number "US-<id>" and tax-main area rows that enable CA and
 * FED and disable NY. It then grants orgs 11 and 12 to the current user 5. Each test builds
 * share-factor entities from an org and an area and runs them through the host's execute; the
 * tests differ only in the "importtype" option variable.
 */
package kd.taxc.gtcp.opplugin.sharefactor;

import static kd.taxc.gtcp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.gtcp.TestData;

class UsaShareFactorSaveOpTest {

    /**
     * These reference objects are shared: every org's category rows and the factors of both tests
     * hold the same instances, so setting a field on one shows up everywhere.
     */
    private static final DynamicObject CA = ref("bd_taxareagroup", 31L, "CA", "California");
    private static final DynamicObject NY = ref("bd_taxareagroup", 32L, "NY", "New York");
    private static final DynamicObject FED = ref("bd_taxareagroup", 1681071243350195200L, "FED", "federation");

    @BeforeEach
    void setUp() {
        TestData.clear("perm_userorg", "bastax_taxorg", "tctb_tax_main", "bos_org");
        // The permission rows below are keyed on this user id. The request context is one shared
        // instance, so this value stays set after the test ends.
        RequestContext.get().setCurrUserId(5L);
        long usa = TaxationsysMappingEnum.USA.getId();
        for (long org = 11; org <= 13; org++) {
            DynamicObjectCollection entries = new DynamicObjectCollection("entryentity");
            entries.addNew().set("entry_taxationsys", usa);
            save("bastax_taxorg", "id", org, "status", "C", "enable", "1", "entryentity", entries);
            save("bos_org", "id", org, "number", "US-" + org);
            DynamicObjectCollection categories = new DynamicObjectCollection("categoryentryentity");
            category(categories, CA, "1");
            category(categories, FED, "1");
            // NY gets a disabled row in every org, which is the case behind the expected NY
            // message in the import test.
            category(categories, NY, "0");
            save("tctb_tax_main", "org", org, "taxationsys", usa, "enable", "1", "categoryentryentity", categories);
        }
        // org 13 is not permitted
        save("perm_userorg", "user", 5L, "org", 11L);
        save("perm_userorg", "user", 5L, "org", 12L);
        save("perm_userorg", "user", 6L, "org", 13L);
    }

    private static DynamicObject ref(String entity, long id, String number, String name) {
        DynamicObject ref = new DynamicObject(entity);
        ref.set("id", id);
        ref.set("number", number);
        ref.set("name", name);
        return ref;
    }

    private static void category(DynamicObjectCollection rows, DynamicObject area, String enable) {
        DynamicObject row = rows.addNew();
        row.set("taxareagroup", area);
        row.set("enable", enable);
    }

    /**
     * The org reference is built fresh, with the same "US-<id>" number as the saved bos_org row;
     * the expected messages quote that number.
     */
    private static DynamicObject factor(long org, DynamicObject area) {
        DynamicObject factor = new DynamicObject("gtcp_usasharefactor");
        factor.set("org", ref("bos_org", org, "US-" + org, "Org " + org));
        factor.set("taxareagroup", area);
        return factor;
    }

    /**
     * Only the validation messages come back. The host returns before the transaction events
     * whenever this list is not empty.
     */
    private static List<String> run(OperateOption option, DynamicObject... factors) {
        return new UsaShareFactorSaveOp().execute("save", factors, option).getValidateErrors();
    }

    @Test
    void importRefusesUnpermittedOrgsTheFederationAndAreasNotOfTheOrg() {
        OperateOption option = OperateOption.create();
        option.setVariableValue("importtype", "OverrideNew");
        // the first row passes
        DynamicObject[] factors = {factor(12, CA), factor(13, CA), factor(11, FED), factor(11, NY)};
        // There is one message per failing row, in row order: org 13 has no permission row for
        // user 5, FED is refused even though org 11 enables it, and NY is disabled in org 11's
        // rows.
        assertEquals(Arrays.asList("“US-13”未维护符合要求的税务组织信息/纳税主体信息。",
                "“US-11”维护的税收辖区“FED”不满足条件，请修改。",
                "“US-11”未维护税收辖区是“NY”的税务组织信息。"), run(option, factors));
        // Every row, refused ones included, carries datasource "1", even though the failed
        // operation never reached the transaction events.
        assertTrue(Arrays.stream(factors).allMatch(f -> "1".equals(f.getString("datasource"))));
    }

    @Test
    void plainSaveSkipsTheChecks() {
        DynamicObject factor = factor(13, FED);
        // Without the import variable, even org 13 with FED passes, and datasource stays unset.
        assertTrue(run(OperateOption.create(), factor).isEmpty());
        assertNull(factor.get("datasource"));
    }
}
