package kd.taxc.gtcp.common.dto.payload.info;

import java.util.List;

/**
 * fieldInfoList is null until set, and the getter hands back the list it holds, not a copy.
 */
public class Info {
	/**
	 * The F5 field info list hidden or not
	 */
	private List<String> fieldInfoList ;

	public List<String> getFieldInfoList() {
		return fieldInfoList;
	}

	public void setFieldInfoList(List<String> fieldInfoList) {
		this.fieldInfoList = fieldInfoList;
	}
}
