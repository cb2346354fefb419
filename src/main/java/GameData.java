/*
 * Persists small integers in MIDP record stores. saveSlot and loadSlots keep four ints in the
 * store named "other": saveSlot reads the current values through loadSlots, changes one and writes
 * all four back as a new record. saveGame and loadGame keep GameScreen.maxLevel as one byte in
 * record 1 of a second store. The store field holds whichever store an instance method opened
 * last.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * GameData class.
 * Handles record store reading/writing.
 */
public final class GameData
{
    public RecordStore store = null;

    public final void saveSlot(int idx, int value)
    {
        // idx must be 0 to 3, the length of the array loadSlots returns.
        int[] arr = loadSlots();
        arr[idx] = value;

        try
        {
            store = RecordStore.openRecordStore("other", true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // A next record ID above 2 means records 1 and 2 have been added, so the newest is
            // deleted before its replacement is added and record 1 stays. Example: the first two
            // saves add records 1 and 2, the third deletes 2 and adds 3.
            if(store.getNextRecordID()>2)
                store.deleteRecord(store.getNextRecordID() - 1);
        }
        catch (Exception e) { }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try
        {
            // Four big-endian ints, 16 bytes, in the layout loadSlots reads back.
            for (int i = 0; i < arr.length; i++)
                dos.writeInt(arr[i]);

        }
        catch (IOException e) { }

        byte[] bArr = baos.toByteArray();
        try
        {
            baos.close();
            dos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        try
        {
            store.addRecord(bArr, 0, bArr.length);
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final int[] loadSlots()
    {
        int[] arr = new int[4];

        try
        {
            store = RecordStore.openRecordStore("other", true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // A next record ID of at least 2 means some record was added, and the newest ID is
            // read; with an empty store all four slots stay 0.
            if(store.getNextRecordID()>=2)
            {
                byte[] buf = store.getRecord(store.getNextRecordID() - 1);

                ByteArrayInputStream bais = new ByteArrayInputStream(buf);
                DataInputStream dis = new DataInputStream(bais);
                try
                {
                    for (int i = 0; i < arr.length; i++) 
                        arr[i] = dis.readInt();
                    
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                try
                {
                    dis.close();
                    bais.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) { }
        try
        {
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return arr;
    }

    public static final boolean saveGame()
    {
        System.out.println("<saveGame>");
        boolean save = false;
        
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            
            // DataOutputStream.write(int) keeps only the low 8 bits of maxLevel, so values above
            // 255 wrap.
            dos.write(GameScreen.maxLevel );
            byte[] b = baos.toByteArray();
            baos.close();
            dos.close();

            RecordStore rs = RecordStore.openRecordStore("3win", true);
            
            // The first save creates record 1; later saves overwrite it.
            if (rs.getNumRecords() == 0)
                rs.addRecord(b, 0, b.length);
            else
                rs.setRecord(1, b, 0, b.length);

            rs.closeRecordStore();
            save = true;
        }
        catch (Exception e)
        {
            System.out.println("save game err--------" + e);
        }

        return save;
    }

    public static final boolean loadGame()
    {
        System.out.println("<readGame>");
        boolean success = false;
        
        try
        {
            // Opened without create, so a missing store throws, the exception is caught, and false
            // is returned with maxLevel unchanged.
            RecordStore rs = RecordStore.openRecordStore("3win", false);
            if (rs != null)
            { 
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);

                // readByte is signed, so a stored byte above 127 comes back negative.
                GameScreen.maxLevel = dis.readByte();
                 
                bais.close();
                dis.close();
                rs.closeRecordStore();
                
                success = true;
            } 
        }
        catch (Exception e)
        {
            System.err.println("readGame error " + e);
        }
        return success;
    }
}
