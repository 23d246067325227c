/*
 * An untyped holder: values stay as the objects the JSON parser produced, and callers read them by
 * key.
 */
package kd.taxc.gtcp.common.dto.payload.data.reasons;

import java.util.LinkedHashMap;

/**
 * F5 reasons section of the submission response. The project names none of its keys, so it keeps every key
 * of the response in its original order.
 */
public class Reasons extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
