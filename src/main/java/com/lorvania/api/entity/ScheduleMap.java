/*
 * Wraps a date-keyed map of screening lists in one serializable object. The map and lists passed
 * in must themselves be serializable.
 */
package com.lorvania.api.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 按日期分组的场次，放进 Intent 传递
 */
public class ScheduleMap implements Serializable {

	private Map<String, List<CinameSchedule>> map;

	public Map<String, List<CinameSchedule>> getMap() {
		return map;
	}

	public void setMap(Map<String, List<CinameSchedule>> map) {
		this.map = map;
	}
}
