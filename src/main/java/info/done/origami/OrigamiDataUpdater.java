/*
 * Declares a data-refresh call and a callback for when it completes.
 */
package info.done.origami;

public interface OrigamiDataUpdater {
	public void updateData();
	public void onUpdateDataCompleted();
}
