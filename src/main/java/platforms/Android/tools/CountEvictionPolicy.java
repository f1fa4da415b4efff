/*
 * Counts the entries added to an ExpiringMap and asks for eviction once 50 are held; removing an
 * entry lowers the count and releases that ShapeMesh's GL buffers.
 */
package platforms.Android.tools;

final class CountEvictionPolicy implements EvictionPolicy
{
	private int count = 0;
	
	CountEvictionPolicy()
	{
	}
	
	private void releaseShape(ShapeMesh mesh)
	{
		count--;
		if(mesh != null)
			mesh.release();
	}
	
	private void increment()
	{
		count++;
	}
	
	public final void reset()
	{
		count = 0;
	}
	
	public final void onAdd(Object value)
	{
		increment();
	}
	
	public final void onRemove(Object value)
	{
		releaseShape((ShapeMesh)value);
	}
	
	public final boolean shouldEvict()
	{
		return count >= 50;
	}
}
