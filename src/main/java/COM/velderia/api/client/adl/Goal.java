/*
 * Turns the top of the parse tree into a single BrokerCompleteCollection. The constructor walks
 * the chain of top-level declarations once and sorts each recognized declaration's built object
 * into a per-kind list. It then copies each list into the matching typed array of the collection.
 * Declarations build their objects when they are constructed, so this walk only gathers them.
 * getCompleteCollection returns the stored result, and printTree prints the declarations beneath
 * the Goal line.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerAccessControlList;
import COM.velderia.api.client.BrokerCompleteBroker;
import COM.velderia.api.client.BrokerCompleteClient;
import COM.velderia.api.client.BrokerCompleteClientGroup;
import COM.velderia.api.client.BrokerCompleteCollection;
import COM.velderia.api.client.BrokerCompleteEventType;
import COM.velderia.api.client.BrokerCompleteServer;
import COM.velderia.api.util.lexer.Token;

import java.util.Vector;

/*************************************************************
 * Parse-time handler for the topmost element in the parse tree.
 */
public class
Goal
  extends Sequence
{
  private Token             decls;
  private BrokerCompleteCollection completeCollection;


  public
  Goal(
    ADLRock   rock,
    Token     decls)
    {
      super(rock);

      this.decls = new Token(decls);

      completeCollection =
        makeCompleteCollection(this.decls);
    }


  public BrokerCompleteCollection
  getCompleteCollection()
    {
      return completeCollection;
    }


  private BrokerCompleteCollection
  makeCompleteCollection(
    Token source)
    {
      BrokerCompleteCollection retval = new BrokerCompleteCollection();

      // One list per kind keeps the declarations in source order until the counts are known for
      // sizing the arrays.
      Vector servers      = new Vector();
      Vector brokers      = new Vector();
      Vector clientGroups = new Vector();
      Vector eventTypes   = new Vector();
      Vector clients      = new Vector();
      Vector acls         = new Vector();

      // With no declarations the chain starts at null, the loop does nothing and no array field is
      // assigned.
      Sequence seq = (Sequence) source.obj;

      // Kinds without a branch here, such as imports and infosets, add nothing to the collection.
      while (seq != null) {
        if (seq instanceof ServerDeclaration) {
          servers.addElement(
            ((ServerDeclaration) seq).getBox());
        }
        else if (seq instanceof BrokerDeclaration) {
          brokers.addElement(
            ((BrokerDeclaration) seq).getBox());
        }
        else if (seq instanceof ClientGroupDeclaration) {
          clientGroups.addElement(
            ((ClientGroupDeclaration) seq).getBox());
        }
        else if (seq instanceof EventTypeDeclaration) {
          eventTypes.addElement(
            ((EventTypeDeclaration) seq).getBox());
        }
        else if (seq instanceof ClientDeclaration) {
          clients.addElement(
            ((ClientDeclaration) seq).getBox());
        }
        else if (seq instanceof AclDeclaration) {
          // Access control lists come from getAcl rather than getBox.
          acls.addElement(
            ((AclDeclaration) seq).getAcl());
        }

        seq = seq.next;
      }

      // Each array is created only when its list is non-empty, so a kind that never appears leaves
      // its field unassigned; three servers, for example, give a three-element array in
      // declaration order.
      if (servers.size() > 0) {
        retval.servers = new BrokerCompleteServer[servers.size()];
        servers.copyInto(retval.servers);
      }

      if (brokers.size() > 0) {
        retval.brokers = new BrokerCompleteBroker[brokers.size()];
        brokers.copyInto(retval.brokers);
      }

      if (clientGroups.size() > 0) {
        retval.client_groups = new BrokerCompleteClientGroup[clientGroups.size()];
        clientGroups.copyInto(retval.client_groups);
      }

      if (eventTypes.size() > 0) {
        retval.event_types = new BrokerCompleteEventType[eventTypes.size()];
        eventTypes.copyInto(retval.event_types);
      }

      if (clients.size() > 0) {
        retval.clients = new BrokerCompleteClient[clients.size()];
        clients.copyInto(retval.clients);
      }

      if (acls.size() > 0) {
        retval.acls = new BrokerAccessControlList[acls.size()];
        acls.copyInto(retval.acls);
      }

      return retval;
    }


  public String
  toString()
    {
      return
        ( "\n[Goal: decls = " + decls        + "\n"
        + "       super = "  + super.toString()
        + "]"
        );
    }


  public void
  printTree(
    int indent)
    {
      indent(indent);
      System.out.println("Goal");

      // Skips the children when the goal has no declarations.
      if (decls.obj != null) {
        ((Sequence) decls.obj).printTree(indent + 4);
      }

      super.printTree(indent);
    }
}
