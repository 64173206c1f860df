/*
 * Callback interface for a loaded Vector of names and a selected index.
 */
package unnamed;

import java.util.Vector;

public interface ResultListener {
   
   void onItemsLoaded(Vector vecNames);

   void onIndexSelected(int index);
}
