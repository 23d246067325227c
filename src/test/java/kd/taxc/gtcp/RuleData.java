/*
 * Builds rule-engine test input: a custom data source over test_bizdata, business rows saved
 * through TestData, and enabled access configs whose entry rows point at the data source's amount
 * field. dataSource must run before accessConfig, because accessConfig looks up "amount" among the
 * fields of the data source it is given. ENTITIES collects the test entity and the config entities
 * as one list of names.
 */
package kd.taxc.gtcp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Rule-engine input: a data source over a test business entity, its business rows and access configs.
 */
public final class RuleData {

    /** The business entity the test data source reads (org, bizdate, amount, ...). */
    public static final String BIZ = "test_bizdata";
    public static final String[] ENTITIES = {BIZ, "tctb_custom_datasource", "gtcp_accessconfig", "gtcp_shardingplan", "tctb_rulefetch", "tctb_template"};

    private RuleData() {
    }

    /** A data source over the business entity by org and bizdate, offering the fields. */
    public static DynamicObject dataSource(String... fields) {
        DynamicObject ds = new DynamicObject("tctb_custom_datasource");
        ds.set("entity", BIZ);
        // The org and date fields point the source at the org and bizdate columns that bizRow
        // fills.
        ds.set("orgfield", "org");
        ds.set("datefield", "bizdate");
        DynamicObjectCollection entries = ds.getDynamicObjectCollection("entryentity");
        // Each offered field name gets one entry row; if "amount" is not among them, field returns
        // null and the config rows get no amount field.
        for (String field : fields) {
            entries.addNew().set("fieldname", field);
        }
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[]{ds});
        return ds;
    }

    /** The data source's field as an access-config entry row refers to it. */
    public static DynamicObject field(DynamicObject ds, String name) {
        // The field name must match exactly; the first match wins and a missing name gives null.
        return ds.getDynamicObjectCollection("entryentity").stream().filter(f -> name.equals(f.getString("fieldname"))).findFirst().orElse(null);
    }

    /**
     * Saves one business row with org, bizdate and amount first, then any extra pairs; an odd
     * number of nameValues fails in TestData.save at the last name.
     */
    public static void bizRow(long org, String date, Object amount, Object... nameValues) {
        Object[] all = new Object[nameValues.length + 6];
        // The six fixed values go to the front, so bizRow(7, "2024-01-05", 100, "name", "x") saves
        // org=7, bizdate, amount=100 and name=x.
        System.arraycopy(new Object[]{"org", org, "bizdate", TestData.date(date), "amount", amount}, 0, all, 0, 6);
        System.arraycopy(nameValues, 0, all, 6, nameValues.length);
        TestData.save(BIZ, all);
    }

    /**
     * An enabled access config of the org for the project and purposes, with one entry row on the
     * data source's amount field per entry name given with its direction and absolute flag
     * ("entryentity", "1", "0", "entryentity1", "-1", "1", ...).
     */
    public static DynamicObject accessConfig(long org, long project, String purpose, DynamicObject ds, String... entries) {
        DynamicObject config = new DynamicObject("gtcp_accessconfig");
        config.set("name", "rule" + project);
        config.set("org", org);
        config.set("enable", "1");
        config.set("accessproject", project);
        config.set("rulepurpose", purpose);
        // Every config gets the same fixed taxation system, category and area group ids: 9, 8 and
        // 7.
        config.set("taxationsys", 9L);
        config.set("taxcategory", 8L);
        config.set("taxareagroup", 7L);
        // Entries are read in triples of name, direction and absolute flag; a count not divisible
        // by three fails on the missing element.
        for (int i = 0; i < entries.length; i += 3) {
            // The text after "entryentity" becomes the field suffix, so "entryentity1" fills
            // ftable1, amountfield1 and so on, while "entryentity" fills the unsuffixed fields.
            String suffix = entries[i].substring("entryentity".length());
            DynamicObject row = config.getDynamicObjectCollection(entries[i]).addNew();
            row.set("ftable" + suffix, ds);
            row.set("amountfield" + suffix, field(ds, "amount"));
            row.set("datadirection" + suffix, entries[i + 1]);
            row.set("absolute" + suffix, entries[i + 2]);
            row.set("bizname" + suffix, "sales");
        }
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[]{config});
        return config;
    }
}
