// Stand-in for the XUpdate library, which no registry serves: how the prompt should look.
package com.xuexiang.xupdate.entity;

public class PromptEntity {
}
