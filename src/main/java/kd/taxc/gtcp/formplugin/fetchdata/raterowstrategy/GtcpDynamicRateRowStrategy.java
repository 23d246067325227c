/*
 * Computes a tax amount for one report key from tax-rate rows and records how it was reached. Each
 * row goes down one of three paths chosen by its rate-type number: "SLLX-04" taxes each band of an
 * excess-progressive table at its own rate, "SLLX-05" taxes the whole amount at the rate of the
 * first band that matches, and any other number applies the row's flat "taxrate". Every path
 * appends TaxcodeTaxDetailsOldDto entries to the caller's list and writes its total into the
 * context params under reportkey plus "_sumAmount", the key that setDefaultValue seeds with
 * "0.00". When several rows write that key, the last write remains.
 */
package kd.taxc.gtcp.formplugin.fetchdata.raterowstrategy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.taxCodeCaculate.TaxcodeTaxDetailsOldDto;
import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.bdtaxr.common.utils.BigDecimalUtil;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;

public class GtcpDynamicRateRowStrategy extends AbstractGtcpDynamicRateStrategy {

	private static final Log logger = LogFactory.getLog(GtcpDynamicRateRowStrategy.class);
	/**
	 * Suffix added to reportkey to form the context-param key for the computed total.
	 */
	private static final String SUM_AMOUNT="_sumAmount";
	@Override
	public String setDefaultValue(Context context, String reportkey) {
		// The default is stored as the string "0.00", while calculateResult stores a BigDecimal
		// under the same key.
		context.getParam().put(reportkey+SUM_AMOUNT, "0.00");
		return "0.00%";
	}

	@Override
	public List<DynamicObject> delFilterTaxrateRow(List<DynamicObject> dynamicList) {
		// Keeps only objects whose string form contains "bd_taxrate", so the test depends on
		// DynamicObject.toString including the entity name.
		return dynamicList.stream().filter(s -> s.toString().contains("bd_taxrate")).collect(Collectors.toList());
	}

	@Override
	public String calculateResult(Context context, Map<String, Object> param, List<DynamicObject> dynamicList,
			List<TaxcodeTaxDetailsOldDto> dataDynamicList, BigDecimal tabynssde, String reportkey, String codenumber,
			String taxcodeName) {
		
		
		// With a null or empty param every id stays 0, draftpurpose stays empty and both period
		// dates are the current time.
		long orgid = 0,country=0,taxationsys=0,taxtype=0,taxareagroup=0,draftid=0,templateid=0;
		String draftpurpose = "";
		Date skssqq= new Date(),skssqz= new Date();
		// A non-empty param must hold the ids as numeric strings and reportId/templateId as Long;
		// a missing key fails in parseLong or in unboxing.
		if (param != null && param.size() > 0) {
			orgid = Long.parseLong((String) param.get("orgid"));
			taxationsys = Long.parseLong((String) param.get("taxationsys"));
			taxtype = Long.parseLong((String) param.get("taxtype"));
			draftid = (Long) param.get("reportId");
			templateid = (Long) param.get("templateId");
			taxareagroup = Long.parseLong((String) param.get("taxareagroup"));
			skssqq= DateUtils.stringToDate((String) param.get("skssqq"));
			skssqz= DateUtils.stringToDate((String) param.get("skssqz"));
			draftpurpose = (String) param.get("draftpurpose");

		}

		for (DynamicObject dynamicObject : dynamicList) {
			DynamicObject taxratetypeDy = dynamicObject.getDynamicObject("taxratetype");
			String taxratetype = taxratetypeDy.getString("number");
			Long taxratetypeid = taxratetypeDy.getLong("id");
			//超额累计适用税率申报项目的计算
			if ("SLLX-04".equals(taxratetype)) {

				DynamicObjectCollection dynamicObjects = dynamicObject.getDynamicObjectCollection("entryentity");
				BigDecimal totalAmount=BigDecimal.ZERO;
				if(dynamicObjects!=null && dynamicObjects.size()>0) {
					for (DynamicObject entryRow : dynamicObjects) {
						DynamicObject interval_detail_obj = BusinessDataServiceHelper.newDynamicObject("bdtaxr_tax_details");
						String extent = entryRow.getString("extent");
						List<String> list = new ArrayList<String>(16);
						// If the extent contains any dot, only decimal numbers are matched, so in
						// "100-200.5" only "200.5" is found.
						Pattern pattern = Pattern.compile(extent.trim().indexOf(".") == -1 ? "\\d+" : "\\d+\\.\\d+");
						Matcher matcher = pattern.matcher(extent.trim());
						while (matcher.find()) {
							list.add(matcher.group());
						}
						// Sorting numerically puts the lower bound at index 0 and the upper bound
						// at index 1, whatever order the extent text uses.
						Collections.sort(list, new Comparator<String>() {
							public int compare(String p1, String p2) {
								return new BigDecimal(p1).compareTo(new BigDecimal(p2));
							}
						});
						BigDecimal intervalamount =BigDecimal.ZERO;
						// A single bound is read through the words "大于" or "小于"; for example, with
						// tabynssde 300000, "大于100000" gives 200000.00 and "小于100000" gives
						// 100000. An extent with neither word leaves the band at 0.
						if(list.size() == 1) {
							BigDecimal amount = new BigDecimal(list.get(0));
							if(extent.contains(ResManager.loadKDString("大于", "GtcpDynamicRateRowStrategy_0", "taxc-gtcp", new Object[0]))){
								if(tabynssde.compareTo(amount)>0) {
									intervalamount=BigDecimalUtil.subtractObject(tabynssde,amount,2);
								}else {
									intervalamount=BigDecimal.ZERO;
								}
							}else if(extent.contains(ResManager.loadKDString("小于", "GtcpDynamicRateRowStrategy_1", "taxc-gtcp", new Object[0]))){
								if(tabynssde.compareTo(amount)>0) {
									intervalamount = amount;
								}else {
									intervalamount=BigDecimalUtil.subtractObject(tabynssde,BigDecimal.ZERO,2);
								}
							}
						}else {

							// Only the two smallest numbers are used. With bounds 100000 and
							// 300000, an income of 250000 gives 150000.00, 400000 gives 200000.00
							// and 50000 gives 0. An extent with no digits also reaches this
							// branch, where get(1) throws IndexOutOfBoundsException.
							BigDecimal max = new BigDecimal(list.get(1));// 最大值
							BigDecimal min = new BigDecimal(list.get(0));// 最小值

							if(tabynssde.compareTo(min)<0) {
								intervalamount=BigDecimal.ZERO;
							}else if(tabynssde.compareTo(max)>0) {
								intervalamount = BigDecimalUtil.subtractObject(max,min,2);
							}else {
								intervalamount = BigDecimalUtil.subtractObject(tabynssde,min,2);
							}

						

						}


						// The band tax is the band amount times "minimumtax" divided by 100, so
						// 150000 at 20 gives 30000.00.
						TaxcodeTaxDetailsOldDto dto = new TaxcodeTaxDetailsOldDto(orgid, intervalamount, draftid, BigDecimalUtil.divideObject(BigDecimalUtil.multiplyObject(intervalamount, entryRow.getBigDecimal("minimumtax"),4),100,2), entryRow.getString("extent"), reportkey, skssqq, skssqz, taxareagroup, taxationsys,
								1652818108961927168L, entryRow.getString("minimumtax"), taxtype, templateid, taxratetypeid, draftpurpose,"0");
						dataDynamicList.add(dto);
						// The total adds the same per-band tax that was put into the DTO.
						totalAmount=BigDecimalUtil.addObject(totalAmount,BigDecimalUtil.divideObject(BigDecimalUtil.multiplyObject(intervalamount, entryRow.getBigDecimal("minimumtax"),4),100,2));
					}

					logger.info("超额累计税率算出的最终金额："+totalAmount);
					// Written only when the row has entries; an empty entry list leaves whatever
					// value the key already held.
					context.getParam().put(reportkey+SUM_AMOUNT, totalAmount);

				}

			}
			
			else if ("SLLX-05".equals(taxratetype)) {

				DynamicObjectCollection dynamicObjects = dynamicObject.getDynamicObjectCollection("entryentity");
				BigDecimal totalAmount=BigDecimal.ZERO;
				BigDecimal matchedTaxrate=BigDecimal.ZERO;
				//tabynssde 年度应纳税所得额

				if(dynamicObjects!=null && dynamicObjects.size()>0) {

					// Only the first matching entry sets matchedTaxrate. Later entries still add DTOs
					// but never change the rate.
					boolean rateMatched = false;

					// Every entry adds a DTO, matched or not, so the detail list mirrors the whole
					// rate table.
					for (DynamicObject dyn : dynamicObjects) {


						String extent = dyn.getString("extent");
						List<String> list = new ArrayList<String>(16);
						Pattern pattern = Pattern.compile(extent.trim().indexOf(".") == -1 ? "\\d+" : "\\d+\\.\\d+");
						Matcher matcher = pattern.matcher(extent.trim());
						while (matcher.find()) {
							list.add(matcher.group());
						}
						Collections.sort(list, new Comparator<String>() {
							public int compare(String p1, String p2) {
								return new BigDecimal(p1).compareTo(new BigDecimal(p2));
							}
						});
						// Once a rate is found, later entries skip matching but still contribute
						// DTOs.
						if(!rateMatched) {

							if(list.size() == 1) {
								BigDecimal amount = new BigDecimal(list.get(0));
								// "大于" is strict in the same way as "小于": a value equal to the
								// bound matches only if "等于" is also present.
								if(extent.contains(ResManager.loadKDString("大于", "GtcpDynamicRateRowStrategy_0", "taxc-gtcp", new Object[0]))){

									if(tabynssde.compareTo(amount)>0) {

										matchedTaxrate=dyn.getBigDecimal("minimumtax");
										rateMatched=true;

									}

									if(extent.contains(ResManager.loadKDString("等于", "GtcpDynamicRateRowStrategy_2", "taxc-gtcp", new Object[0]))&& tabynssde.compareTo(amount)==0) {

										matchedTaxrate=dyn.getBigDecimal("minimumtax");
										rateMatched=true;
									}


								}else if(extent.contains(ResManager.loadKDString("小于", "GtcpDynamicRateRowStrategy_1", "taxc-gtcp", new Object[0]))){
									// "小于" is strict; "等于" added to it makes the bound itself match.
									if(tabynssde.compareTo(amount)<0) {
										matchedTaxrate=dyn.getBigDecimal("minimumtax");
										rateMatched=true;
									}
									if(extent.contains(ResManager.loadKDString("等于", "GtcpDynamicRateRowStrategy_2", "taxc-gtcp", new Object[0]))&& tabynssde.compareTo(amount)==0) {
										matchedTaxrate=dyn.getBigDecimal("minimumtax");
										rateMatched=true;

									}
								}else {
									// An extent with neither comparison word matches only on exact
									// equality, and only if it contains "等于".
									if(extent.contains(ResManager.loadKDString("等于", "GtcpDynamicRateRowStrategy_2", "taxc-gtcp", new Object[0]))&& tabynssde.compareTo(amount)==0) {
										matchedTaxrate=dyn.getBigDecimal("minimumtax");
										rateMatched=true;

									}
								}

							}else {
								BigDecimal max = new BigDecimal(list.get(1));// 最大值
								BigDecimal min = new BigDecimal(list.get(0));// 最小值

								// Both ends are inclusive, so with bands 0–100000 and
								// 100000–300000 an income of exactly 100000 takes the earlier
								// entry's rate.
								if(tabynssde.compareTo(min)>=0 && tabynssde.compareTo(max)<=0) {
									matchedTaxrate=dyn.getBigDecimal("minimumtax");	
									rateMatched=true;
								}

							}

						}
						// This constructor carries no amounts, only the band text and its rate.
						TaxcodeTaxDetailsOldDto dto = new TaxcodeTaxDetailsOldDto(orgid, draftid, dyn.getString("extent"), reportkey, skssqq, skssqz, taxareagroup, taxationsys,
								1652818108961927168L, dyn.getString("minimumtax"), taxtype, templateid, taxratetypeid, draftpurpose,"0");
						dataDynamicList.add(dto);

					}

					logger.info("全额累进税率:{}",matchedTaxrate.toString());
					logger.info("全额累进金额:{}",tabynssde.toString());
					
					// The whole tabynssde is taxed at the matched rate. For example, 200000 × 0.01
					// × 20 = 40000.00. If no entry matched, matchedTaxrate is 0 and the result is 0.00.
					totalAmount = BigDecimalUtil.multiplyObject(BigDecimalUtil.multiplyObject(tabynssde, new BigDecimal("0.01"),10), matchedTaxrate, 2);
					logger.info("全额累进税率算出的最终金额："+totalAmount);
					context.getParam().put(reportkey+SUM_AMOUNT, totalAmount);

				}

			}
			
			else {
				// A flat rate is a percentage of the whole income: 80000 × 0.01 × 25 = 20000.00.
				// The same figure fills both amount fields of the DTO, with a fixed band label.
				BigDecimal amount = BigDecimalUtil.multiplyObject(BigDecimalUtil.multiplyObject(tabynssde, new BigDecimal("0.01"),10), dynamicObject.getBigDecimal("taxrate"), 2);

				TaxcodeTaxDetailsOldDto dto = new TaxcodeTaxDetailsOldDto(orgid, amount, draftid,
						amount, ResManager.loadKDString("区间>0", "GtcpDynamicRateRowStrategy_3", "taxc-gtcp", new Object[0]), reportkey, skssqq, skssqz, taxareagroup,
						taxationsys, 1652818108961927168L, dynamicObject.getString("taxrate"), taxtype, templateid,
						taxratetypeid, draftpurpose,"0");
				dataDynamicList.add(dto);
				// Overwrites any total a previous row stored under this key.
				context.getParam().put(reportkey+SUM_AMOUNT, amount);
				logger.info("比例税率算出的最终金额："+amount);
			}

		}
		// The result text is the tax-code name and number joined by "|", independent of the
		// amounts computed.
		return taxcodeName + "|" + codenumber;
	}
}
