package unnamed;

import javax.microedition.rms.RecordStore;

public class SaveSlot
{
	private String storeName;
	public int recordSize;
	byte[] data;
	
	public SaveSlot()
	{
	}
	
	public SaveSlot(final int slot)
	{
		// One record store per slot, named by appending the slot number.
		this.storeName=new StringBuffer().append("starlord2012_v19").append(slot).toString();
		// For example, a 10 by 8 entry gives 10*8*3+5 = 245 bytes.
		this.recordSize=Actor.boxes[slot][2]*Actor.boxes[slot][3]*3+5;
		this.data=new byte[this.recordSize];
	}
	
	/**
	 * setRecord overwrites record 1, which load creates on first use, so load must run first.
	 * Exceptions are ignored.
	 */
	public final void save(final boolean write)
	{
		if (write)
		{
			final SaveSlot saveSlot=this;
			try
			{
				final RecordStore openRecordStore;
				if ((openRecordStore=RecordStore.openRecordStore(saveSlot.storeName,true))!=null)
				{
					final RecordStore recordStore=openRecordStore;
					final int n=1;
					final byte[] array=saveSlot.data;
					final int n2=0;
					final byte[] array2=saveSlot.data;
					recordStore.setRecord(n,array,n2,array2.length);
					if (openRecordStore!=null)
					{
						openRecordStore.closeRecordStore();
					}
				}
			}
			catch (Exception ex)
			{
			}
		}
		// The buffer is dropped whether or not it was written; load must run again before the next
		// save.
		this.data=null;
	}
	
	public final void load()
	{
		try
		{
			final RecordStore openRecordStore;
			if ((openRecordStore=RecordStore.openRecordStore(this.storeName,true))==null)
			{
				return;
			}
			// An empty store gets a zero-filled record, so record id 1 always exists afterwards.
			if (openRecordStore.getNumRecords()==0)
			{
				this.data=null;
				this.data=new byte[this.recordSize];
				openRecordStore.addRecord(this.data,0,this.recordSize);
			}
			else
			{
				this.data=null;
				this.data=openRecordStore.getRecord(1);
			}
			if (openRecordStore!=null)
			{
				openRecordStore.closeRecordStore();
			}
		}
		catch (Exception ex)
		{
		}
	}
}
