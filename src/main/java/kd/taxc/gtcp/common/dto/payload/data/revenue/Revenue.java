/*
 * Carries one revenue value as a string through a plain getter and setter.
 */
package kd.taxc.gtcp.common.dto.payload.data.revenue;

public class Revenue {
	/**
	 * revenue:Revenue
	 */
    private String revenue ;

	public String getRevenue() {
		return revenue;
	}

	public void setRevenue(String revenue) {
		this.revenue = revenue;
	}
}
