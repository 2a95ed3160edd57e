/*
 * Holds one exercise session on a given date: start and end time, step total, session type,
 * heart-rate calorie value and average heart rate, plus heart-rate and step samples added one at a
 * time. Sessions sort newest first by date, then start time. Two beans are equal when date, start
 * time and type match, whatever their other fields, and every such check writes a log line.
 */
package com.zenbeza.bracelet.bean;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SportModeBean implements Serializable,Comparable<SportModeBean>{

	private int date;
	private int totalStep;	//运动区间的总步数
	private int flag;			//运动区间的类型，走路、跑步、键步等
	private int startTime;	//运动的开始时间和结束时间
	private int endTime;
	private int hrCalorie;		//心率数据计算的运动热量
	private int averageHeartRate;//平均心率
	/**
	 * Both lists start empty in the constructor and grow through addHeartRateBean and addStepBean;
	 * the setters replace them outright, and a null list makes the add methods throw.
	 */
	private List<HeartRateBean> heartRateBeanList;
	private List<SportModeStepBean> stepBeanList;
	
	/**
	 * averageHeartRate is not a constructor argument and stays 0 until setAverageHeartRate is
	 * called.
	 */
	public SportModeBean(int date,int startTime, int endTime, int totalStep, int flag,int hrCalorie) {
		this.date = date;
		this.startTime = startTime;
		this.endTime = endTime;
		this.totalStep = totalStep;
		this.flag = flag;
		this.hrCalorie = hrCalorie;
		heartRateBeanList = new ArrayList<HeartRateBean>();
		stepBeanList = new ArrayList<SportModeStepBean>();
	}

	public int getHrCalorie() {
		return hrCalorie;
	}

	public void setHrCalorie(int hrCalorie) {
		this.hrCalorie = hrCalorie;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public int getTotalStep() {
		return totalStep;
	}

	public void setTotalStep(int totalStep) {
		this.totalStep = totalStep;
	}

	/**
	 * Returns the live list, so changes the caller makes show up in this bean.
	 */
	public List<HeartRateBean> getHeartRateBeanList() {
		return heartRateBeanList;
	}

	public void setHeartRateBeanList(List<HeartRateBean> heartRateBeanList) {
		this.heartRateBeanList = heartRateBeanList;
	}
	
	public void addHeartRateBean(HeartRateBean heartRateBean){
		this.heartRateBeanList.add(heartRateBean);
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}
	
	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public List<SportModeStepBean> getStepBeanList() {
		return stepBeanList;
	}

	public void setStepBeanList(List<SportModeStepBean> stepBeanList) {
		this.stepBeanList = stepBeanList;
	}
	
	public int getAverageHeartRate() {
		return averageHeartRate;
	}

	public void setAverageHeartRate(int averageHeartRate) {
		this.averageHeartRate = averageHeartRate;
	}

	public void addStepBean(SportModeStepBean stepBean){
		this.stepBeanList.add(stepBean);
	}
	
	/**
	 * E.g. same date with start times 480 and 600: the 480 bean compared to the 600 bean returns
	 * 120, so the 600 one sorts first.
	 */
	@Override
	public int compareTo(SportModeBean another) {
		//按日期和开始时间从大到小排序，排完之后的第0位为最近的运动记录。
		if(another.getDate() == this.date){
			return another.getStartTime()-this.startTime;
		}else{
			return another.getDate() - this.date;
		}
	}
	
	@Override
	public String toString() {
		// Prints both sample lists in full, so the text grows with the number of samples.
		return "SportModeBean{" +
				"date=" + date +
				", totalStep=" + totalStep +
				", flag=" + flag +
				", startTime=" + startTime +
				", endTime=" + endTime +
				", hrCalorie=" + hrCalorie +
				", averageHeartRate=" + averageHeartRate +
				", heartRateBeanList=" + heartRateBeanList +
				", stepBeanList=" + stepBeanList +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		// Only date, startTime and flag decide equality; steps, end time, calories and lists are
		// ignored, so two sessions differing only in steps count as equal.
		if(o instanceof SportModeBean){
			SportModeBean comparedBean = (SportModeBean) o;
			// Logs under tag "test" on every comparison, so list lookups such as contains produce
			// one log line per element checked.
			Log.i("test","equals "+ (this.date == comparedBean.getDate() && this.startTime == comparedBean.getStartTime() && this.flag == comparedBean.getFlag()));
			return this.date == comparedBean.getDate() && this.startTime == comparedBean.getStartTime() && this.flag == comparedBean.getFlag();
		}else{
			// For any argument that is not a SportModeBean, including null, Object identity
			// returns false.
			return super.equals(o);
		}
	}


}
