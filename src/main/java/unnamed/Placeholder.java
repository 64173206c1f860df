/*
 * A class whose four-int constructor stores nothing and that has no behaviour.
 */
package unnamed;

public final class Placeholder {
   public Placeholder(int arg1,int arg2,int arg3,int arg4){}
}
