/*
 * Immutable holder of one score row's source, type, score and date, all kept as the strings given
 * and shown unchanged by the score list.
 */
package com.mideria.info;

/**
 * 一条成绩记录
 */
public class ScoreInfo {
	private String source;
	private String type;
	private String score;
	private String date;

	public ScoreInfo(String source, String type, String score, String date) {
		this.source = source;
		this.type = type;
		this.score = score;
		this.date = date;
	}

	public String getSource() {
		return source;
	}

	public String getType() {
		return type;
	}

	public String getScore() {
		return score;
	}

	public String getDate() {
		return date;
	}
}
