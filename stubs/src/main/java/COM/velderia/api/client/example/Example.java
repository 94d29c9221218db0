package COM.velderia.api.client.example;

import COM.velderia.api.client.BrokerAdminClient;
import COM.velderia.api.client.BrokerAdminTypeDef;
import COM.velderia.api.client.BrokerClient;
import COM.velderia.api.client.BrokerClientGroupExistsException;
import COM.velderia.api.client.BrokerEvent;
import COM.velderia.api.client.BrokerException;
import COM.velderia.api.client.BrokerTypeDef;

/**
 * A short example: connects to a broker (by default the stand-in broker on localhost:6849),
 * creates a client group and an event type, subscribes one client, publishes events from
 * another, receives them and prints them.
 * <p>
 * Usage: Example [host[:port]]
 */
public class Example {
  public static void main(String[] args) throws BrokerException {
    String host = (args.length > 0) ? args[0] : "localhost";

    BrokerAdminClient admin = new BrokerAdminClient(host, null, null, "admin", "example", null);
    BrokerAdminTypeDef def = new BrokerAdminTypeDef("Example::Greeting", BrokerTypeDef.FIELD_TYPE_EVENT);
    def.setFieldType("text", BrokerTypeDef.FIELD_TYPE_STRING, null);
    def.setFieldType("number", BrokerTypeDef.FIELD_TYPE_INT, null);
    admin.setEventAdminTypeDef(def);
    try {
      admin.createClientGroup("example", BrokerAdminClient.LIFECYCLE_DESTROY_ON_DISCONNECT,
          BrokerTypeDef.STORAGE_VOLATILE);
    } catch (BrokerClientGroupExistsException ex) {
      // made by an earlier run
    }
    String[] types = {"Example::Greeting"};
    admin.setClientGroupCanPublishList("example", types);
    admin.setClientGroupCanSubscribeList("example", types);

    BrokerClient subscriber = new BrokerClient(host, null, null, "example", "subscriber", null);
    subscriber.newSubscription("Example::Greeting", "number > 1");
    BrokerClient publisher = new BrokerClient(host, null, null, "example", "publisher", null);
    for (int i = 1; i <= 3; i++) {
      BrokerEvent event = new BrokerEvent(publisher, "Example::Greeting");
      event.setStringField("text", "hello number " + i);
      event.setIntegerField("number", i);
      publisher.publish(event);
    }

    // the filter lets the events with number 2 and 3 through
    for (int i = 0; i < 2; i++) {
      BrokerEvent event = subscriber.getEvent(5000);
      System.out.println("received " + event);
    }
    publisher.disconnect();
    subscriber.disconnect();
    admin.disconnect();
  }
}
