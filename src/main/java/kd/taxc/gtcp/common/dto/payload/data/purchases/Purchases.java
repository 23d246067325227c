/*
 * Holds the purchases section as a string-keyed map, so binding keeps any key the response sends
 * without declared fields.
 */
package kd.taxc.gtcp.common.dto.payload.data.purchases;

import java.util.LinkedHashMap;

/**
 * 进项税额部分数据 (purchases section) of the submission response. The project names none of its keys, so it keeps every key
 * of the response in its original order.
 */
public class Purchases extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
