package com.gallarix.timeline;

/**
 * One row of the sign-in log: its date, the action and the score it gave.
 */
public class DateText {
	private String date;
	private String text;
	private String score;

	public DateText(String date, String text, String score) {
		this.date = date;
		this.text = text;
		this.score = score;
	}

	public String getDate() {
		return date;
	}

	public String getText() {
		return text;
	}

	public String getScore() {
		return score;
	}
}
