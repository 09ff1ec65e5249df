/*
 * Groups ChatContactInfo items under a title as an ExpandableGroup for an expandable RecyclerView
 * list.
 */
package com.ixsavel.workapp_v2.message.classes;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class MsgContactGroup extends ExpandableGroup<ChatContactInfo>
{
    public MsgContactGroup(String title, List<ChatContactInfo> items)
    { super(title, items); }
}
