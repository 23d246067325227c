// Stand-in for the tax-base module's rule fetch service: keeps fetch results in the store (tctb_rulefetch), queries and merges them.
package kd.taxc.bdtaxr.business.rulefetch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCardDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.dto.rulefetchdata.DetailRuleFetchCellSummaryDto;

/**
 * One record per result: by draft (or declaration) id when the result has one, else by org, period,
 * template and purpose. Its entry {@code cellentity} holds the cell summaries, each marked whether it
 * came from a dynamic-row calculation; cards and business data are kept as JSON text.
 */
public class RuleFetchServiceImpl {

    public static final String ENTITY = "tctb_rulefetch";
    private static final String CELLS = "cellentity";

    /**
     * Keeps the result: its cells replace the stored cells they match, and with cover the other
     * stored cells of the same kind (dynamic-row or not) go too. A regetdata result covers nothing
     * and its cells keep the adjustments of the stored cells they match. The record's id, or 0 when
     * there is nothing to keep.
     */
    public long saveFetchResult(RuleFetchMainDto ruleFetchMainDto, boolean cover) {
        DynamicObject record = loadRecord(ruleFetchMainDto);
        if (record == null) {
            if (ruleFetchMainDto.getRuleFetchCellSummaryList().isEmpty()) {
                return 0L;
            }
            record = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        }
        writeHeader(record, ruleFetchMainDto);
        DynamicObjectCollection cells = record.getDynamicObjectCollection(CELLS);
        boolean dynamicRow = ruleFetchMainDto.isDynamicRowCal();
        if ("regetdata".equals(ruleFetchMainDto.getCustomEvent())) {
            mergeData(ruleFetchMainDto, toDto(record, false), true, false);
        } else if (cover) {
            cells.removeIf(cell -> cell.getBoolean("dynamicrow") == dynamicRow);
        }
        for (RuleFetchCellSummaryDto summary : ruleFetchMainDto.getRuleFetchCellSummaryList()) {
            cells.removeIf(cell -> sameCell(toSummary(cell, false), summary));
            writeCell(cells.addNew(), summary, dynamicRow);
        }
        SaveServiceHelper.save(new DynamicObject[]{record});
        return ((Number) record.getPkValue()).longValue();
    }

    /** Adds the result's cells to the stored result, replacing the stored cells they match. */
    public long addCellData(RuleFetchMainDto ruleFetchMainDto) {
        return saveFetchResult(ruleFetchMainDto, false);
    }

    /** The stored result of the draft (or declaration) id, with the cards when asked; empty when none. */
    public RuleFetchMainDto querySetDbData(Long draftId, boolean withCards) {
        DynamicObject[] records = BusinessDataServiceHelper.load(ENTITY, null, new QFilter[]{new QFilter("draftid", "=", draftId)});
        if (records.length == 0) {
            RuleFetchMainDto empty = new RuleFetchMainDto();
            empty.setDraftId(draftId);
            return empty;
        }
        return toDto(records[0], withCards);
    }

    /** The stored result under the same key as the given one; a header-only copy of it when none. */
    public RuleFetchMainDto queryAllMainDataFromDb(RuleFetchMainDto ruleFetchMainDto) {
        DynamicObject record = loadRecord(ruleFetchMainDto);
        if (record != null) {
            return toDto(record, true);
        }
        RuleFetchMainDto empty = new RuleFetchMainDto(ruleFetchMainDto.getOrgId(), ruleFetchMainDto.getSkssqq(),
                ruleFetchMainDto.getSkssqz(), ruleFetchMainDto.getTemplateId(), ruleFetchMainDto.getPurpose());
        empty.setDraftId(ruleFetchMainDto.getDraftId());
        return empty;
    }

    public RuleFetchMainDto mergeData(RuleFetchMainDto current, RuleFetchMainDto stored) {
        return mergeData(current, stored, true, true);
    }

    /**
     * The current result merged with a stored one: a current cell keeps the adjustment of the stored
     * cell it matches (its last amount becomes amount plus adjustment) when keepAdjust is set, and
     * stored cells that no current cell matches are kept when keepStored is set.
     */
    public RuleFetchMainDto mergeData(RuleFetchMainDto current, RuleFetchMainDto stored, boolean keepAdjust, boolean keepStored) {
        List<RuleFetchCellSummaryDto> storedCells = stored == null ? new ArrayList<>() : new ArrayList<>(stored.getRuleFetchCellSummaryList());
        List<RuleFetchCellSummaryDto> merged = new ArrayList<>();
        for (RuleFetchCellSummaryDto cell : current.getRuleFetchCellSummaryList()) {
            RuleFetchCellSummaryDto storedCell = storedCells.stream().filter(one -> sameCell(one, cell)).findFirst().orElse(null);
            storedCells.removeIf(one -> sameCell(one, cell));
            if (keepAdjust && storedCell != null && storedCell.getAdjustAmount() != null) {
                cell.setAdjustAmount(storedCell.getAdjustAmount());
                cell.setLastAmount(zero(cell.getAmount()).add(storedCell.getAdjustAmount()));
            }
            merged.add(cell);
        }
        if (keepStored) {
            merged.addAll(storedCells);
        }
        current.setRuleFetchCellSummaryList(merged);
        return current;
    }

    /** A cell is known by its fetch entry and its dynamic unique value, else its report item, else its project. */
    private static String cellKey(RuleFetchCellSummaryDto cell) {
        String name = notEmpty(cell.getDynamicUniqueValue()) ? cell.getDynamicUniqueValue()
                : notEmpty(cell.getReportItem()) ? cell.getReportItem() : cell.getRuleItem();
        return cell.getFetchEntryentity() + "|" + name;
    }

    /** The same cell: the same key, or the same fetch entry and rule item where only one of the two has a unique value. */
    private static boolean sameCell(RuleFetchCellSummaryDto one, RuleFetchCellSummaryDto other) {
        return cellKey(one).equals(cellKey(other)) || notEmpty(one.getDynamicUniqueValue()) != notEmpty(other.getDynamicUniqueValue())
                && Objects.equals(one.getFetchEntryentity(), other.getFetchEntryentity()) && Objects.equals(one.getRuleItem(), other.getRuleItem());
    }

    private static boolean notEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    private static BigDecimal zero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    private static DynamicObject loadRecord(RuleFetchMainDto dto) {
        QFilter filter;
        if (dto.getDraftId() != null && dto.getDraftId() != 0L) {
            filter = new QFilter("draftid", "=", dto.getDraftId());
        } else {
            filter = new QFilter("draftid", "=", 0L).and("org", "=", dto.getOrgId()).and("skssqq", "=", dto.getSkssqq())
                    .and("skssqz", "=", dto.getSkssqz()).and("templateid", "=", dto.getTemplateId()).and("purpose", "=", dto.getPurpose());
        }
        DynamicObject[] records = BusinessDataServiceHelper.load(ENTITY, null, new QFilter[]{filter});
        return records.length == 0 ? null : records[0];
    }

    private static void writeHeader(DynamicObject record, RuleFetchMainDto dto) {
        record.set("draftid", dto.getDraftId() == null ? 0L : dto.getDraftId());
        record.set("org", dto.getOrgId());
        record.set("skssqq", dto.getSkssqq());
        record.set("skssqz", dto.getSkssqz());
        record.set("templateid", dto.getTemplateId());
        record.set("purpose", dto.getPurpose());
        record.set("taxsystem", dto.getTaxsystem());
        record.set("taxareagroup", dto.getTaxareagroup());
        record.set("customevent", dto.getCustomEvent());
    }

    private static void writeCell(DynamicObject row, RuleFetchCellSummaryDto summary, boolean dynamicRow) {
        row.set("fetchentity", summary.getFetchEntity());
        row.set("ruleid", summary.getRuleId());
        row.set("ruleitem", summary.getRuleItem());
        row.set("reportitem", summary.getReportItem());
        row.set("amount", summary.getAmount());
        row.set("originamount", summary.getOriginAmount());
        row.set("adjustamount", summary.getAdjustAmount());
        row.set("lastamount", summary.getLastAmount());
        row.set("fetchentryentity", summary.getFetchEntryentity());
        row.set("dynamicuniquevalue", summary.getDynamicUniqueValue());
        row.set("dynamicrow", dynamicRow);
        row.set("cards", JSON.toJSONString(summary.getRuleFetchCardList()));
        if (summary instanceof DetailRuleFetchCellSummaryDto) {
            row.set("bizdata", JSON.toJSONString(((DetailRuleFetchCellSummaryDto) summary).getBizData()));
        }
    }

    private static RuleFetchMainDto toDto(DynamicObject record, boolean withCards) {
        RuleFetchMainDto dto = new RuleFetchMainDto(record.get("org") == null ? null : record.getLong("org"), (Date) record.get("skssqq"),
                (Date) record.get("skssqz"), record.get("templateid") == null ? null : record.getLong("templateid"), record.getString("purpose"));
        dto.setDraftId(record.getLong("draftid"));
        dto.setTaxsystem(record.get("taxsystem") == null ? null : record.getLong("taxsystem"));
        dto.setTaxareagroup(record.get("taxareagroup") == null ? null : record.getLong("taxareagroup"));
        dto.setCustomEvent(record.getString("customevent"));
        record.getDynamicObjectCollection(CELLS).forEach(cell -> dto.getRuleFetchCellSummaryList().add(toSummary(cell, withCards)));
        return dto;
    }

    private static RuleFetchCellSummaryDto toSummary(DynamicObject cell, boolean withCards) {
        String bizData = cell.getString("bizdata");
        RuleFetchCellSummaryDto summary = bizData == null ? new RuleFetchCellSummaryDto() : new DetailRuleFetchCellSummaryDto();
        if (bizData != null) {
            ((DetailRuleFetchCellSummaryDto) summary).setBizData(JSON.parseObject(bizData, new TypeReference<Map<String, Object>>() {
            }));
        }
        summary.setFetchEntity(cell.getString("fetchentity"));
        summary.setRuleId(cell.getString("ruleid"));
        summary.setRuleItem(cell.getString("ruleitem"));
        summary.setReportItem(cell.getString("reportitem"));
        summary.setAmount((BigDecimal) cell.get("amount"));
        summary.setOriginAmount((BigDecimal) cell.get("originamount"));
        summary.setAdjustAmount((BigDecimal) cell.get("adjustamount"));
        summary.setLastAmount((BigDecimal) cell.get("lastamount"));
        summary.setFetchEntryentity(cell.getString("fetchentryentity"));
        summary.setDynamicUniqueValue(cell.getString("dynamicuniquevalue"));
        if (withCards && cell.getString("cards") != null) {
            summary.setRuleFetchCardList(new ArrayList<>(JSON.parseArray(cell.getString("cards"), RuleFetchCardDto.class)));
        }
        return summary;
    }
}
