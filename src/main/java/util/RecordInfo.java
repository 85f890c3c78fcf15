package util;

import app.util.CooldownFormatter;

/** The time helpers of CooldownFormatter under the name the notices use. */
public class RecordInfo extends CooldownFormatter {
}
