/*
 * Saves, loads and deletes byte data in named record stores. Each call opens and closes its store,
 * and the open store is kept in the shared field.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStoreHelper {
	RecordStore store = null;
	
	RecordStoreHelper() {}
	
	public void saveRecord(String name, byte[] data) {
		try {
			store = RecordStore.openRecordStore(name, true);
			// If record 1 is missing, this throws InvalidRecordIDException, a
			// RecordStoreException, and the catch below adds it. In a new store, the first record
			// added gets ID 1.
			store.setRecord(1, data, 0, data.length);
		} catch (RecordStoreException e1) {
			// Record 1 does not exist yet, so create it
			try {
				store.addRecord(data, 0, data.length);
			} catch (RecordStoreException e2) {} 
		} finally {
			try {
				store.closeRecordStore();
			} catch (RecordStoreException e) {}
		}
	}
	
	public void deleteRecord(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (RecordStoreException e1) {
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (RecordStoreException e) {}
		}
	}
	
	/**
	 * Opening with true creates an empty store if none exists, and then getRecord fails, so the
	 * method returns null.
	 */
	public byte[] loadRecord(String name, int id) {
		byte[] data = null;
		try {
			store = RecordStore.openRecordStore(name, true);
			data = store.getRecord(id);
		} catch (RecordStoreException e1) {
		} finally {
			try { 
				store.closeRecordStore();
			} catch (RecordStoreException e) {}
		}
		return data;
	}
	
}
