/*
 * Bean for one port-forwarding rule: name, protocol, src_dport, and the dest_ip and dest_port
 * traffic is sent to. Unlike the other router models it is not Serializable. Every field is an
 * unparsed String, and the accessors keep the fields' underscore names.
 */
package com.youku.luyoubao.router.model;

/**
 * 端口转发规则
 */
public class RouterPort {
	private String name;
	private String proto;
	private String src_dport;
	private String dest_ip;
	private String dest_port;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProto() {
		return proto;
	}

	public void setProto(String proto) {
		this.proto = proto;
	}

	public String getSrc_dport() {
		return src_dport;
	}

	public void setSrc_dport(String src_dport) {
		this.src_dport = src_dport;
	}

	public String getDest_ip() {
		return dest_ip;
	}

	public void setDest_ip(String dest_ip) {
		this.dest_ip = dest_ip;
	}

	public String getDest_port() {
		return dest_port;
	}

	public void setDest_port(String dest_port) {
		this.dest_port = dest_port;
	}
}
