package com.selnerix;

/**
 * A java.util.Observable whose protected setChanged can be reached by Progress.
 */
public interface IObservable {

	void setChanged_();

	void notifyObservers(Object arg);
}
