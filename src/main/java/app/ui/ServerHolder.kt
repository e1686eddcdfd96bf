/*
 * Row holder for a server entry, keeping its ServerItemBinding.
 */
package app.ui

import app.binding.ServerItemBinding

class ServerHolder(val itemServerBinding: ServerItemBinding) :
    BaseServerHolder(itemServerBinding.root)
