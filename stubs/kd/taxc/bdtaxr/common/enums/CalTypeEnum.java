// Stand-in for the tax-base module's kinds of report calculation.
package kd.taxc.bdtaxr.common.enums;

public enum CalTypeEnum {
    /** The whole report is calculated (on opening, recalculating or fetching again). */
    INIT,
    /** Cells are recalculated after a cell was changed. */
    CHANGEDATA
}
