/*
 * Keeps a map from authority name to its allocation, loaded from and saved to XML, and answers
 * request checks by passing them to a plugin-supplied processor. Every addition goes through
 * addAuthorityAllocation, which keys the allocation by its authority's name, so a later allocation
 * with the same name replaces the earlier one. readXML rebuilds the map from AuthorityAllocation
 * child nodes and writeXML writes each stored value back out. clone copies each allocation into a
 * new map, so the copy can be edited apart from the original.
 */
package com.fr.privilege.filter;

import com.fr.file.DatasourceManager;
import com.fr.plugin.injectable.PluginModule;
import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.fun.TemplateControlFilterProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 权限控制Filter
 *
 * 该Filter用来管理权限与其分配信息的对应关系
 *
 */
public class AuthorityControlFilter implements PrivilegeFilter {

	/**
	 * AuthorityName => AuthorityAllocation

	 */
	protected Map authorityAllocationMap = new HashMap();

	protected void addAuthorityAllocation(AuthorityAllocation allocation) {
		// Allocations lacking an authority or an authority name are dropped without error, because
		// the name is the map key.
		if (allocation == null || allocation.getAuthority() == null || allocation.getAuthority().getName() == null) {
			return;
		}

		this.authorityAllocationMap.put(allocation.getAuthority().getName(), allocation);
	}

    /**
     * 将所有数据连接名加入到指定权限的分配中, 不存在的权限会新建
     *
     * @param hashSet  权限名集合
     */
    public void joinAuthorityAllocationWithPrivilege(HashSet hashSet){
        this.authorityAllocationIterator();

        // Connection names are gathered once and then applied to every authority name passed in.
        HashSet dsNames = new HashSet();
        Iterator dsIter = DatasourceManager.getProviderInstance().getConnectionNameIterator();
        while(dsIter.hasNext()){
            dsNames.add(dsIter.next());
        }

		Iterator it = hashSet.iterator();
		while (it.hasNext()){
			String name = (String)it.next();
			AuthorityAllocation allo = getAuthorityAllocation(name);
			// An existing allocation gets its data-source privilege set to all connection names; a
			// missing one is created with them.
			if(allo != null){
				allo.getAllocation().setDSPrivilege(dsNames);
				continue;
			}
			this.addAuthorityAllocation(new AuthorityAllocation(new Authority(name), new Allocation(dsNames)));
		}
    }

	protected boolean removeAuthorityAllocation(Authority authority) {
		// Returns true only when an entry under that name was present.
		return this.authorityAllocationMap.remove(authority.getName()) != null;
	}


	public  AuthorityAllocation getAuthorityAllocation(String string) {
		return (AuthorityAllocation)this.authorityAllocationMap.get(string);
	}

	protected void clearAuthorityAllocation() {
		this.authorityAllocationMap.clear();
	}

	public Iterator authorityAllocationIterator() {
		// Yields Map.Entry items of name to allocation, in HashMap order, which is not stable
		// between runs.
		return this.authorityAllocationMap.entrySet().iterator();
	}

	@Override
	public PrivilegeVote filter(HttpServletRequest request) {
		PrivilegeVote vote = extraFilter(request);
		// With no plugin processor, or when the processor returns no vote, the request is refused
		// with the role-error vote.
		return vote == null ? PrivilegeVoteImpls.MP_ROLE_ERROR : vote;
	}

	/*
	 * 交给插件提供的TemplateControlFilterProcessor进行过滤, 没有插件时返回null
	 */
	private PrivilegeVote extraFilter(HttpServletRequest request){
		// The agent and processor are looked up again on each call, so adding or removing the
		// plugin takes effect on the next request.
		ExtraClassManagerProvider provider = (ExtraClassManagerProvider)PluginModule.getAgent(PluginModule.ExtraCore);
		if (provider == null){
			return null;
		}

		TemplateControlFilterProcessor processor = (TemplateControlFilterProcessor)provider.getSingle("TemplateControlFilterProcessor");
		if (processor == null){
			return null;
		}
		return (PrivilegeVote)processor.filter(request);
	}

	@Override
	public void init4Server(){}

	@Override
	public int getID() {
		return 1;
	}

	@Override
	public void readXML(XMLableReader reader) {
		if(reader.isAttr()){
			// When the reader is at attributes the map is emptied, so reading into an existing
			// filter replaces its entries rather than merging with them.
			this.authorityAllocationMap.clear();
		}

		if (reader.isChildNode() && "AuthorityAllocation".equals(reader.getTagName())) {
			AuthorityAllocation allocation = new AuthorityAllocation();
			reader.readXMLObject(allocation);
			// Goes through addAuthorityAllocation, so nodes without an authority name are skipped
			// and, for a repeated name, the last one read is kept.
			this.addAuthorityAllocation(allocation);
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		Iterator it = this.authorityAllocationIterator();
		while (it.hasNext()) {
			AuthorityAllocation allocation = (AuthorityAllocation) ((Map.Entry) it.next()).getValue();
			if (allocation != null) {
				allocation.writeXML(writer);
			}
		}

	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		AuthorityControlFilter cloned = (AuthorityControlFilter)super.clone();
		
		// super.clone copies fields shallowly, so without a new map both filters would share one
		// map.
		Map authorityAllocationMap = new HashMap();
		AuthorityAllocation allo=null;
		Iterator it = this.authorityAllocationIterator();
		while (it.hasNext()) {

			allo = (AuthorityAllocation) ((AuthorityAllocation) ((Map.Entry) it.next()).getValue()).clone();

			// Re-keyed by the cloned allocation's authority name, which relies on every stored
			// value having a named authority, as addAuthorityAllocation ensures.
			authorityAllocationMap.put(allo.getAuthority().getName(), allo);
		}

		cloned.authorityAllocationMap = authorityAllocationMap;
		
		return cloned;
	}

}
