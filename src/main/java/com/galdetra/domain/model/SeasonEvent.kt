package com.galdetra.domain.model

import com.galdetra.data.parser.WarJsonParser

/** A parsed war (from JSON or CSV): the same type as WarJsonParser.ParsedEvent. */
typealias SeasonEvent = WarJsonParser.ParsedEvent
