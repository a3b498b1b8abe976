/*
 * Base for one activation stage: it holds the engine's shared context and the engine, does its
 * work in execute, and reports back through the engine's IStepObserver methods.
 */
package com.telteno.ms.activation;

abstract class ActivationStep {

	public interface IStepObserver {
		
		public void runStep(int step);
		public void onStepResult(int result);
		public void onFinished();
		
	}
	
	final ActivationContext context;
	final ActivationEngine engine;
	
	
	public ActivationStep(ActivationContext context, ActivationEngine engine) {
		this.context = context;
		this.engine = engine;
	}
	
	public abstract void execute();
	
	
	
}
