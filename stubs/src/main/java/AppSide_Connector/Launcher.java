// Stand-in for the broker host's start of a connector: the host's part and no more.
package AppSide_Connector;

import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * java AppSide_Connector.Launcher CONFIG [REQUEST-FILE | all:MAX:REQUEST-FILE | poll[:N]] ...
 *
 * Starts the connector that CONFIG describes (see AppEndConfig), then, in order, runs each
 * business object of each request file through the agent's handler (printing the status and the
 * resulting object; with all:MAX: as a RetrieveByContent that may find up to MAX objects, 0 for
 * no limit, printing each one found) and polls N times (default 1; each delivered event is
 * printed), waiting PollFrequency milliseconds between polls when the configuration sets it to a
 * number, and finally terminates the agent. Exits with 1 when init fails.
 */
public class Launcher {

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: Launcher CONFIG [REQUEST-FILE | poll[:N]] ...");
			System.exit(2);
		}
		AppEndConfig connector = new AppEndConfig(new File(args[0]));
		int ret = connector.start();
		System.out.println("init: " + ret);
		if (ret != 0) {
			System.exit(1);
		}
		for (int i = 1; i < args.length; i++) {
			if (args[i].startsWith("poll")) {
				int times = args[i].startsWith("poll:") ? Integer.parseInt(args[i].substring(5)) : 1;
				String frequency = connector.getProperty("PollFrequency");
				for (int n = 0; n < times; n++) {
					if (n > 0 && frequency != null && frequency.matches("[0-9]+")) {
						Thread.sleep(Long.parseLong(frequency));
					}
					System.out.println("poll: " + connector.poll());
				}
				continue;
			}
			String[] all = args[i].startsWith("all:") ? args[i].split(":", 3) : null;
			BufferedReader in = new BufferedReader(new FileReader(all == null ? args[i] : all[2]));
			try {
				BusinessObject bo;
				while ((bo = BusinessObject.read(in)) != null) {
					ReturnStatusDescriptor status = new ReturnStatusDescriptor();
					String request = bo.getName() + "." + bo.getVerb();
					List<BusinessObjectInterface> found = new ArrayList<BusinessObjectInterface>();
					int result = all == null ? connector.request(bo, status)
							: connector.requestAll(bo, Integer.parseInt(all[1]), status, found);
					System.out.println("request " + request + ": " + result
							+ (status.getErrorString() == null ? "" : " (" + status.getErrorString() + ")"));
					if (all == null) {
						found.add(bo);
					}
					for (BusinessObjectInterface o : found) {
						System.out.print(o.dump());
					}
				}
			} finally {
				in.close();
			}
		}
		System.out.println("terminate: " + connector.stop());
	}
}
