package com.vallavel.alliance.constants

enum class AnalyticsDirection { INBOUND, OUTBOUND }

enum class TicketingProvider { AXS, SEATGEEK, TICKETMASTER }
