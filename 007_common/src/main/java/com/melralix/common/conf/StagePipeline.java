/*
 * Pairs a pipeline name with its ordered stage names; the array is stored as passed.
 */
package com.melralix.common.conf;

public class StagePipeline {

	public final String name;
	public final String[] stages;

	public StagePipeline(String newName, String[] newStages) {

		name = newName;
		stages = newStages;
		
	}
}
