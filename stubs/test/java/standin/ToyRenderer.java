// Stands in for the toy's renderer: AVTransport, RenderingControl volume and its play queue, kept in the toy's state map.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToyRenderer {
	public static final String PLAY_QUEUE = "urn:schemas-wiimu-com:service:PlayQueue:1";
	/** A queue entry of the play-list XML: its URL and its duration (ms) from the DIDL metadata. */
	private static final Pattern TRACK = Pattern
			.compile("(?s)<Track(\\d+)>.*?<URL>(.*?)</URL>.*?duration=&quot;(\\d+)&quot;.*?</Track\\1>");
	private static final String EMPTY = "<?xml version=\"1.0\" encoding=\"utf-8\"?><PlayList><ListName>MyfavoriteQueue"
			+ "</ListName><ListInfo><TrackNumber>0</TrackNumber></ListInfo><Tracks></Tracks></PlayList>";
	private static final List<String> MODES = List.of("NORMAL", "REPEAT_ONE", "REPEAT_ALL", "SHUFFLE");
	/** TransportState, Volume, PlayMode, Queue (the XML), Track (from 0), Position (ms at Since). */
	private final Map<String, String> s;
	private final Random random = new Random();

	ToyRenderer(Toy toy) {
		s = toy.state;
		String avt = Toy.AV_TRANSPORT, rc = Toy.RENDERING_CONTROL;
		// Only these AVTransport actions exist. Stop, SetAVTransportURI, GetMediaInfo and
		// GetDeviceCapabilities, which AVTransport:1 requires, get fault 401 from Toy.control.
		act(toy, avt, "Play", "InstanceID,Speed", "", in -> start(num("Track"), num("Position")));
		act(toy, avt, "Pause", "InstanceID", "", in -> {
			// Pause in any state other than PLAYING succeeds here and changes nothing; AVTransport
			// answers it with error 701.
			if (s.get("TransportState").equals("PLAYING"))
				s.put("TransportState", "PAUSED_PLAYBACK");
			return Map.of();
		});
		act(toy, avt, "Next", "InstanceID", "", in -> start(step(1), 0));
		act(toy, avt, "Previous", "InstanceID", "", in -> start(step(-1), 0));
		act(toy, avt, "Seek", "InstanceID,Unit,Target", "", in -> {
			String[] t = in.get("Target").split(":");
			long ms;
			try {
				ms = (Long.parseLong(t[0]) * 3600 + Long.parseLong(t[1]) * 60 + Long.parseLong(t[2])) * 1000;
			} catch (RuntimeException e) {
				throw new Toy.Fault(711, "Illegal seek target");
			}
			if (!in.get("Unit").equals("REL_TIME") || tracks().isEmpty() || ms > duration())
				throw new Toy.Fault(711, "Illegal seek target");
			s.put("Position", String.valueOf(ms));
			return Map.of();
		});
		act(toy, avt, "GetTransportInfo", "InstanceID", "CurrentTransportState,CurrentTransportStatus,CurrentSpeed",
				in -> Map.of("CurrentTransportState", s.get("TransportState"), "CurrentTransportStatus", "OK",
						"CurrentSpeed", "1"));
		act(toy, avt, "GetPositionInfo", "InstanceID", "Track,TrackDuration,TrackURI,RelTime", in -> {
			boolean none = tracks().isEmpty();
			return Map.of("Track", String.valueOf(none ? 0 : num("Track") + 1), "TrackDuration",
					time(none ? 0 : duration()), "TrackURI", none ? "" : tracks().get(num("Track"))[0], "RelTime",
					time(num("Position")));
		});
		act(toy, avt, "GetTransportSettings", "InstanceID", "PlayMode", in -> Map.of("PlayMode", mode()));
		act(toy, avt, "SetPlayMode", "InstanceID,NewPlayMode", "", in -> {
			if (!MODES.contains(in.get("NewPlayMode")))
				throw new Toy.Fault(712, "Play mode not supported");
			s.put("PlayMode", in.get("NewPlayMode"));
			return Map.of();
		});
		act(toy, rc, "GetVolume", "InstanceID,Channel", "CurrentVolume", in -> Map.of("CurrentVolume", s.get("Volume")));
		act(toy, rc, "SetVolume", "InstanceID,Channel,DesiredVolume", "", in -> {
			if (!in.get("DesiredVolume").matches("\\d{1,2}|100"))
				throw new Toy.Fault(402, "Invalid Args");
			s.put("Volume", in.get("DesiredVolume"));
			return Map.of();
		});
		act(toy, PLAY_QUEUE, "SetQueue", "QueueContext", "", in -> {
			if (!in.get("QueueContext").contains("<PlayList>"))
				throw new Toy.Fault(402, "Invalid Args");
			s.put("Queue", in.get("QueueContext"));
			s.put("TransportState", "STOPPED");
			s.put("Track", "0");
			s.put("Position", "0");
			return Map.of();
		});
		act(toy, PLAY_QUEUE, "GetQueue", "QueueName", "QueueContext",
				in -> Map.of("QueueContext", s.getOrDefault("Queue", EMPTY)));
		act(toy, PLAY_QUEUE, "PlayQueueIndex", "QueueName,Index", "", in -> {
			int i = in.get("Index").matches("\\d{1,4}") ? Integer.parseInt(in.get("Index")) : 0;
			if (i < 1 || i > tracks().size())
				throw new Toy.Fault(402, "Invalid Args");
			return start(i - 1, 0);
		});
	}

	/** Adds an action whose handler runs under the renderer's lock, after the playing track has run on to now. */
	private void act(Toy toy, String service, String name, String in, String out, Toy.Handler h) {
		// Changes made by these actions send no LastChange event. A subscriber only gets the one
		// Toy sends when it subscribes, while AVTransport events each change through LastChange.
		toy.action(service, name, in, out, args -> {
			synchronized (this) {
				runOn();
				return h.call(args);
			}
		});
	}

	/** While playing, the position follows the clock; at a track's end the mode picks the next one. */
	private void runOn() throws Toy.Fault {
		long now = System.currentTimeMillis(), pos = num("Position");
		if ("PLAYING".equals(s.get("TransportState")) && !tracks().isEmpty()) {
			pos += now - Long.parseLong(s.getOrDefault("Since", String.valueOf(now)));
			for (long d; pos >= (d = duration()); pos -= d)
				s.put("Track", String.valueOf(mode().equals("REPEAT_ONE") ? num("Track") : step(1)));
		}
		s.put("Position", String.valueOf(pos));
		s.put("Since", String.valueOf(now));
	}

	private Map<String, String> start(int track, long position) throws Toy.Fault {
		if (tracks().isEmpty())
			throw new Toy.Fault(701, "Transition not available");
		s.put("Track", String.valueOf(track));
		s.put("Position", String.valueOf(position));
		s.put("TransportState", "PLAYING");
		return Map.of();
	}

	/** The track so many steps on, round the queue; any other one at random in shuffle mode. */
	private int step(int n) throws Toy.Fault {
		int size = tracks().size();
		if (size == 0)
			throw new Toy.Fault(701, "Transition not available");
		return mode().equals("SHUFFLE") ? random.nextInt(size) : Math.floorMod(num("Track") + n, size);
	}

	/** The queue: {URL, duration in ms} a track. */
	private List<String[]> tracks() {
		List<String[]> list = new ArrayList<>();
		for (Matcher m = TRACK.matcher(s.getOrDefault("Queue", "")); m.find();)
			list.add(new String[] { m.group(2), m.group(3) });
		return list;
	}

	private long duration() {
		return Long.parseLong(tracks().get(num("Track"))[1]);
	}

	private String mode() {
		return s.getOrDefault("PlayMode", "REPEAT_ALL");
	}

	private int num(String key) {
		return (int) Long.parseLong(s.getOrDefault(key, "0"));
	}

	private static String time(long ms) {
		long t = ms / 1000;
		return String.format("%02d:%02d:%02d", t / 3600, t / 60 % 60, t % 60);
	}
}
