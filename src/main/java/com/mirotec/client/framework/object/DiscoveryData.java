/*
 * Discovery content as a list of sections, each section itself a list of DiscoverySection entries,
 * so entries sit two levels deep.
 */
package com.mirotec.client.framework.object;

import java.util.List;

public class DiscoveryData
{

	private List<List<DiscoverySection>> sections;

	public List<List<DiscoverySection>> getSections()
	{
		return sections;
	}

	public void setSections(List<List<DiscoverySection>> sections)
	{
		this.sections = sections;
	}

}
