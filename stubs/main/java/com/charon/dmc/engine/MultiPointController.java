// Stands in for the DLNA controller library's MultiPointController: UPnP AV renderer actions sent as SOAP calls on a CyberLink Device.
package com.charon.dmc.engine;

import com.charon.dmc.inter.IController;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.ArgumentList;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;

public class MultiPointController implements IController {

	private static final String AVTRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1",
			RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1",
			PLAY_QUEUE = "urn:schemas-wiimu-com:service:PlayQueue:1", QUEUE_NAME = "MyfavoriteQueue";

	/** 执行动作, args 为成对的 参数名, 值; 成功返回输出参数, 否则 null */
	private ArgumentList call(Device device, String serviceType, String name, String... args) {
		Service service = device == null ? null : device.getService(serviceType);
		Action action = service == null ? null : service.getAction(name);
		if (action == null) {
			return null;
		}
		for (int i = 0; i < args.length; i += 2) {
			action.setArgumentValue(args[i], args[i + 1]);
		}
		return action.postControlAction() ? action.getOutputArgumentList() : null;
	}

	private String get(ArgumentList out, String name) {
		Argument argument = out == null ? null : out.getArgument(name);
		return argument == null ? null : argument.getValue();
	}

	private boolean transport(Device device, String name, String... args) {
		return call(device, AVTRANSPORT, name, args) != null;
	}

	@Override
	public boolean play(Device device) {
		return transport(device, "Play", "InstanceID", "0", "Speed", "1");
	}

	@Override
	public boolean pause(Device device) {
		return transport(device, "Pause", "InstanceID", "0");
	}

	@Override
	public boolean next(Device device) {
		return transport(device, "Next", "InstanceID", "0");
	}

	@Override
	public boolean previous(Device device) {
		return transport(device, "Previous", "InstanceID", "0");
	}

	@Override
	public boolean seek(Device device, String targetPosition) {
		return transport(device, "Seek", "InstanceID", "0", "Unit", "REL_TIME", "Target", targetPosition);
	}

	@Override
	public String getTransportState(Device device) {
		return get(call(device, AVTRANSPORT, "GetTransportInfo", "InstanceID", "0"), "CurrentTransportState");
	}

	@Override
	public String[] getPositionInfo(Device device) {
		ArgumentList out = call(device, AVTRANSPORT, "GetPositionInfo", "InstanceID", "0");
		return out == null ? null
				: new String[] { get(out, "RelTime"), get(out, "TrackDuration"), get(out, "TrackURI") };
	}

	@Override
	public String getPlayMode(Device device) {
		return get(call(device, AVTRANSPORT, "GetTransportSettings", "InstanceID", "0"), "PlayMode");
	}

	@Override
	public boolean setPlayMode(Device device, String mode) {
		return transport(device, "SetPlayMode", "InstanceID", "0", "NewPlayMode", mode);
	}

	@Override
	public String getVoice(Device device) {
		return get(call(device, RENDERING_CONTROL, "GetVolume", "InstanceID", "0", "Channel", "Master"),
				"CurrentVolume");
	}

	@Override
	public boolean setVoice(Device device, int value) {
		return call(device, RENDERING_CONTROL, "SetVolume", "InstanceID", "0", "Channel", "Master",
				"DesiredVolume", String.valueOf(value)) != null;
	}

	@Override
	public String getQueue(Device device) {
		return get(call(device, PLAY_QUEUE, "GetQueue", "QueueName", QUEUE_NAME), "QueueContext");
	}

	@Override
	public boolean setQueue(Device device, String queue) {
		return call(device, PLAY_QUEUE, "SetQueue", "QueueContext", queue) != null;
	}

	@Override
	public boolean playQueue(Device device, int index) {
		return call(device, PLAY_QUEUE, "PlayQueueIndex", "QueueName", QUEUE_NAME, "Index",
				String.valueOf(index + 1)) != null;
	}
}
