package com.quavolix.chartview;

/**
 * 横向刻度: the label shown, its numeric value, an optional unit line, and the label centre the
 * view records when it draws it.
 */
public class KeduValue {

	public String display_value, value, value_unit;
	public float current_x;
}
