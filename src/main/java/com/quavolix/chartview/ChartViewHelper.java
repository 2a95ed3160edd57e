package com.quavolix.chartview;

public class ChartViewHelper {

	private static final float SMOOTH = 1 / 6f;

	/**
	 * 计算贝塞尔曲线控制点: the cubic from cur to next that follows the Catmull-Rom curve through
	 * prev, cur, next, afterNext. out becomes {cur, control 1, control 2, next}.
	 */
	public static void caculateController(PointValue cur, PointValue next, PointValue prev, PointValue afterNext, PointValue[] out) {
		out[0] = cur;
		out[1] = new PointValue(cur.x + (next.x - prev.x) * SMOOTH, cur.y + (next.y - prev.y) * SMOOTH);
		out[2] = new PointValue(next.x - (afterNext.x - cur.x) * SMOOTH, next.y - (afterNext.y - cur.y) * SMOOTH);
		out[3] = next;
	}
}
