/*
 * Holds an int length and a logger for a packet header.
 */
package com.ixvetor.ktvplantform.packet.base;

import com.ixvetor.ktvplantform.log.Logger;

public class Header {
	private Logger logger = Logger.getLogger(Header.class);

	private int length;

}
