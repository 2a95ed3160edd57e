/*
 * Turns step counts into distance and calories, and converts between metric and imperial units,
 * with rounding done through BigDecimal. The distance methods read the current user's height from
 * MovnowApplication, defaulting to 170 cm. They look up a stride length in centimetres from a
 * table of height bands, convert it to kilometres or miles, and multiply by the step count. The
 * calorie methods read the weight, defaulting to 60 kg and converting "lb" values to kilograms,
 * and apply weight × 0.6 × km. getCalByStep chains getDistanceNoFormat into that calorie formula.
 */
package com.zenbeza.microcomm.healthy.util;

import com.zenbeza.bracelet.bean.DeviceSportData;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.bean.User;

import java.math.BigDecimal;
import java.util.List;

public class StepDataConverterUtil {

	/**
	 * MILE and WALK share the value 0, so a unitType of 0 selects miles in both stride tables.
	 */
	public static final int MILE = 0;
	public static final int KM = 1;
	public static final int WALK = 0;
	public static final int TYPE_STEPS = 0;
	public static final int TYPE_DISTANCES = 1;
	public static final int TYPE_KCAL = 2;
	/**
	 * Multiplying km by this factor gives miles, and dividing miles by it gives km.
	 */
	private static final float KM_TO_MILE_C = 0.6213712f;

	public static double getFormatDistance(double distance) {

		// Mode 5 is BigDecimal.ROUND_HALF_DOWN, so an exact tie drops: 0.25 becomes 0.2, while
		// 0.26 becomes 0.3.
		return round(distance, 1, 5);
	}

	/** 提供精确的小数位四舍五入处理。
	 * 
	 * @param value
	 *            需要四舍五入的数字
	 * @param scale
	 *            小数点后保留几位
	 * @param roundMode
	 *            四舍五入的模式
	 * @return 四舍五入后的结果
	 */
	public static double round(double value, int scale, int roundMode) {
		// new BigDecimal(double) keeps the exact binary value, so a decimal that looks like a tie
		// may not be one. For example, 2.675 is stored just below that value and rounds to 2.67
		// even with HALF_UP. NaN or infinity throws NumberFormatException here.
		BigDecimal big = new BigDecimal(value);
		big = big.setScale(scale, roundMode);
		return big.doubleValue();
	}

	/**
	 * 提供精确的小数位四舍五入处理。
	 * 
	 * @param value
	 *            需要四舍五入的数字
	 * @param scale
	 *            小数点后保留几位
	 * @param roundMode
	 *            四舍五入的模式
	 * @return 四舍五入后的结果
	 */
	public static float roundFloat(double value, int scale, int roundMode) {
		BigDecimal big = new BigDecimal(value);
		big = big.setScale(scale, roundMode);
		// The rounded decimal is then narrowed to the nearest float, so the result can carry float
		// representation error again.
		return big.floatValue();
	}

	/**
	 * 
	 * @param weight
	 * @param disStance
	 *            单位公里 km
	 * @param calType
	 *            计算类型
	 * @return
	 */
	public static int getCaloryByWeightAndDisStance(float weight, double disStance, int calType) {
		// Any calType other than WALK leaves tmp at 0, so the result is 0. For WALK, 60 kg over 5
		// km gives 60 × 0.6 × 5 = 180.
		double tmp = 0.0;
		switch (calType) {
		case WALK:
			tmp = weight * 0.6 * disStance;
			break;
		default:
			break;
		}
		return (int) round(tmp, 0, BigDecimal.ROUND_HALF_UP);
	}

	public static float getKgUnitWeight(float weight) {
		// Divides pounds by the lb-per-kg ratio and keeps two decimals: 150 lb gives 68.04.
		return roundFloat((float) (weight / 2.2046226), 2, BigDecimal.ROUND_HALF_UP);
	}

	public static float getMbyFt(float value) {
		// 6 ft gives 1.8288, which rounds to 1.83 m.
		return roundFloat((float) (value * 0.3048), 2, BigDecimal.ROUND_HALF_UP);
	}

	public static float getFtByM(float value) {
		// 2 m gives 6.5617, which rounds to 6.56 ft.
		return roundFloat((float) (value * 3.2808399), 2, BigDecimal.ROUND_HALF_UP);
	}

	public static float getLbUnitWeight(float weight) {
		// Keeps only one decimal, unlike the kg direction: 70 kg gives 154.32, which rounds to
		// 154.3.
		return roundFloat((float) (weight * 2.2046226), 1, BigDecimal.ROUND_HALF_UP);
	}

	// 返回 km 为单位的距离
	public static float getKmDistance(float mileDistance) {
		// 1 mile gives 1.6093, which rounds to 1.61 km.
		return roundFloat(mileDistance / KM_TO_MILE_C, 2, BigDecimal.ROUND_HALF_UP);
	}

	// 返回 mile 为单位的距离
	public static float getMileDistance(float kmDistance) {
		return roundFloat(kmDistance * KM_TO_MILE_C, 2, BigDecimal.ROUND_HALF_UP);
	}

	// 根据原始信息 计算总共的steps
	public static int getTotalStepByOriginData(List<DeviceSportData> originData) {
		// A null list gives 0, and so does an empty one.
		int total = 0;
		if (originData != null) {
			for (DeviceSportData data : originData) {
				total += data.sportStep;
			}
		}
		return total;
	}

	public static double getDistance(int stepNum) {
		// Passes unitType 1 (KM), so the result is in kilometres.
		return getDistance(stepNum, 1);
	}

	public static double getDistance(int stepNum, int unitType) {
		// With no user the default of 170 cm stands. If reading or parsing throws, height keeps
		// whatever value it held at that moment.
		User user = MovnowApplication.getInstance().getUser_2();
		float height = 170f;
		if (user != null) {
			try {
				String height_str = user.getUserResponse().getHeight();
				String tmp = RegularUtil.getHeightOrWeight(height_str);
				if (tmp != null) {
					height = Float.parseFloat(tmp);
				}
				// Heights ending in "ft in" hold feet then inches ("57 ft in" is 5 ft 7 in), turned
				// into feet and scaled by 30.48 to cm.
				if (height_str.endsWith("ft in")) {
					height = ft2cm((int) height / 10 + height % 10 / 12);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// For example, a height of 170 falls in the upper-inclusive 160–170 band, giving a 62 cm
		// stride, or 0.00062 km. Over 1000 steps that is 0.62 km, which the half-down rounding
		// turns into 0.6.
		double distance = getStepDistanceByHeight(height, unitType) * stepNum;
		return getFormatDistance(distance);
	}

	public static double getDistanceNoFormat(int stepNum) {
		User user = MovnowApplication.getInstance().getUser_2();
		float height = 170f;
		if (user != null) {
			try {
				String height_str = user.getUserResponse().getHeight();
				String tmp = RegularUtil.getHeightOrWeight(height_str);
				if (tmp != null) {
					height = Float.parseFloat(tmp);
				}
				if (height_str.endsWith("ft in")) {
					height = ft2cm((int) height / 10 + height % 10 / 12);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Always kilometres and never rounded, because getCalByStep feeds this value straight into
		// the km calorie formula.
		double distance = getStepDistanceByHeight(height,1) * stepNum;
		return distance;
	}

	public static int getKcal(double distance) {
		User user = MovnowApplication.getInstance().getUser_2();
		float weight = 60f;
		if (user != null) {
			try {
				String userWeight = user.getUserResponse().getWeight();
				String tmp = RegularUtil.getHeightOrWeight(userWeight);
				if (tmp != null) {
					weight = Float.parseFloat(tmp);
				}
				// A weight string ending in "lb" is converted: 132 lb gives 59.87 kg.
				if (userWeight.endsWith("lb")) {
					weight = lb2kg(weight);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The input is divided by 1000 before the km formula, so it is taken as metres. At 60 kg,
		// 5000 gives 5 km and then 180 kcal.
		double dis = distance / 1000;
		int kcal = getCaloryByWeightAndDisStance(weight, dis, 0);
		return kcal;
	}

	public static int getCalByStep(int stepNum) {
		User user = MovnowApplication.getInstance().getUser_2();
		float weight = 60f;
		if (user != null) {
			try {
				String userWeight = user.getUserResponse().getWeight();
				String tmp = RegularUtil.getHeightOrWeight(userWeight);
				if (tmp != null) {
					weight = Float.parseFloat(tmp);
				}
				if (userWeight.endsWith("lb")) {					//此处判断用户体重使用单位是否为lb，若为lb,则换算为kg计算卡路里消耗
					weight = lb2kg(weight);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// For a 170 cm, 60 kg user, 1000 steps give 0.62 km, then 60 × 0.6 × 0.62 = 22.32, which
		// rounds half-up to 22.
		double distance = getDistanceNoFormat(stepNum);//get distance by norm
		int kcal = getCaloryByWeightAndDisStance(weight, distance, 0);
		return kcal;
	}

	public static float lb2kg(float lb) {
		return (float) (lb * 0.4535924);
	}

	public static float ft2cm(float ft) {
		return (float) (ft * 30.48);
	}

	/**
	 * The running stride is 40 cm for any height up to 90 and rises band by band to 90 cm above
	 * 190.
	 */
	public static double getRunStepDistanceByHeight(float height, int unitType) {
		double dis = 0;

		if (height <= 50) {
			dis = 40;
		} else if (50 < height && height <= 60) {
			dis = 40;
		} else if (60 < height && height <= 70) {
			dis = 40;
		} else if (70 < height && height <= 80) {
			dis = 40;
		} else if (80 < height && height <= 90) {
			dis = 40;
		} else if (90 < height && height <= 100) {
			dis = 45;
		} else if (100 < height && height <= 110) {
			dis = 49;
		} else if (110 < height && height <= 120) {
			dis = 54;
		} else if (120 < height && height <= 130) {
			dis = 58;
		} else if (130 < height && height <= 140) {
			dis = 63;
		} else if (140 < height && height <= 150) {
			dis = 67;
		} else if (150 < height && height <= 160) {
			dis = 72;
		} else if (160 < height && height <= 170) {
			dis = 76;
		} else if (170 < height && height <= 180) {
			dis = 81;
		} else if (180 < height && height <= 190) {
			dis = 85;
		} else if (190 < height && height <= 200) {
			dis = 90;
		} else if (height > 200) {
			dis = 90;
		}
		// KM converts centimetres to kilometres, 0 converts them to kilometres and then to miles,
		// and any other unitType returns the stride in raw centimetres.
		if (unitType == KM) {
			dis = dis / 100000;
		} else if (unitType == WALK) {
			dis = dis / 100000;
			dis = dis * KM_TO_MILE_C;
		}

		return dis;
	}

	public static double getStepDistanceByHeight(float height, int unitType) {
		double dis = 0;
		// Bands include their upper bound, so a height of exactly 170 uses the 160–170 entry.
		if (height <= 50) {
			dis = 20;
		} else if (50 < height && height <= 60) {
			dis = 22;
		} else if (60 < height && height <= 70) {
			dis = 25;
		} else if (70 < height && height <= 80) {
			dis = 29;
		} else if (80 < height && height <= 90) {
			dis = 33;
		} else if (90 < height && height <= 100) {
			dis = 37;
		} else if (100 < height && height <= 110) {
			dis = 40;
		} else if (110 < height && height <= 120) {
			dis = 44;
		} else if (120 < height && height <= 130) {
			dis = 48;
		} else if (130 < height && height <= 140) {
			dis = 51;
		} else if (140 < height && height <= 150) {
			dis = 55;
		} else if (150 < height && height <= 160) {
			dis = 59;
		} else if (160 < height && height <= 170) {
			dis = 62;
		} else if (170 < height && height <= 180) {
			dis = 66;
		} else if (180 < height && height <= 190) {
			dis = 70;
		} else if (190 < height && height <= 200) {
			dis = 74;
		} else if (height > 200) {
			dis = 74;
		}
		// Centimetres always become kilometres here. unitType 0 further turns them into miles, so
		// 170 cm gives 0.00062 km or about 0.000385 mile, and any other value stays in km.
		dis = dis / 100000;
		if (unitType == WALK) {
			dis = dis * 0.6213712096214294;
		}
		return dis;
	}

}
