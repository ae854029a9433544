package stubapp;

/**
 * Stand-in for the launched application, which is not part of this project: its main prints the
 * arguments it was given, so a start of the launcher can be seen to reach it.
 */
public class StubApplication {

  /**
   * @param args the arguments handed on by the launcher
   */
  public static void main( String []args ) {
      System.out.println( "StubApplication started with " + args.length + " arguments: "
              + String.join( " ", args ) );
  }
}
