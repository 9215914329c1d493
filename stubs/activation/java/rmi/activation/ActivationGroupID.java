/* Stand-in for the java.rmi.activation type that JDK 17 removed; Jini 2.2.2 links against it. Never functional: it goes on the boot class path only so that the Jini classes load. */
package java.rmi.activation;

public class ActivationGroupID implements java.io.Serializable {
}
